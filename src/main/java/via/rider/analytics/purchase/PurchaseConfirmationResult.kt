/*
 * Sealed singletons holding the result string of a credits purchase confirmation.
 */
package via.rider.analytics.purchase

sealed class PurchaseConfirmationResult(val value: String) {

    object ConfirmResult : PurchaseConfirmationResult("confirm")

    object CancelResult : PurchaseConfirmationResult("cancel")

}
