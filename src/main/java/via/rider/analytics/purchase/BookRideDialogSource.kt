/*
 * Sealed singletons giving the source string written by book ride dialog events.
 */
package via.rider.analytics.purchase

sealed class BookRideDialogSource(val value: String) {

    object BookWithDebitSource : BookRideDialogSource("book_with_debit")

    object BookWithoutPmSource : BookRideDialogSource("book_without_pm")

}
