/*
 * Impression event for the book ride dialog that takes a non-null proposal id and adds no
 * properties beyond the base class.
 */
package via.rider.analytics.purchase

class BookRideDialogImpressionEvent(proposalId: String,
                                    bookRideDialogType: BookRideDialogType,
                                    bookRideDialogSource: BookRideDialogSource) : BookRideDialogEvent(proposalId,
        bookRideDialogType,
        bookRideDialogSource) {

    override fun getName(): String = "book_ride_dialog_impression"
}
