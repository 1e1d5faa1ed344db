/*
 * Sealed class with one singleton that supplies the book ride dialog type string.
 */
package via.rider.analytics.purchase

sealed class BookRideDialogType(val value: String) {

    object BookingBlockerType : BookRideDialogType("booking_blocker")

}
