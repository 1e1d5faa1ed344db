/*
 * Sealed singletons giving the result string for book ride dialog clicks.
 */
package via.rider.analytics.purchase

sealed class BookRideDialogResult(val value: String) {

    object BackResult : BookRideDialogResult("back")

    object ConfirmResult : BookRideDialogResult("confirm")

}
