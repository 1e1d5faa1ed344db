/*
 * Click event for the book ride dialog that adds action and result strings to the proposal, type
 * and source properties set by BookRideDialogEvent.
 */
package via.rider.analytics.purchase

class BookRideDialogClickEvent(proposalId: String?,
                               bookRideDialogType: BookRideDialogType,
                               bookRideDialogSource: BookRideDialogSource,
                               bookRideDialogAction: BookRideDialogAction,
                               bookRideDialogResult: BookRideDialogResult) : BookRideDialogEvent(proposalId,
        bookRideDialogType,
        bookRideDialogSource) {

    override fun getName(): String = "book_ride_dialog_click"


    /**
     * This runs after the superclass init block, so all five properties are present once
     * construction finishes.
     */
    init {
        putProperty("action", bookRideDialogAction.value)
        putProperty("result", bookRideDialogResult.value)
    }

}
