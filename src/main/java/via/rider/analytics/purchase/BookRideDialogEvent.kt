/*
 * Abstract base for book ride dialog events that writes the shared proposal_id, type and source
 * properties; subclasses supply the event name.
 */
package via.rider.analytics.purchase

import via.rider.analytics.Event

abstract class BookRideDialogEvent(proposalId: String?,
                                   bookRideDialogType: BookRideDialogType,
                                   bookRideDialogSource: BookRideDialogSource) : Event() {

    /**
     * Type and source come from sealed classes, so only their fixed value strings can be written
     * here.
     */
    init {
        putProperty("proposal_id", proposalId)
        putProperty("type", bookRideDialogType.value)
        putProperty("source", bookRideDialogSource.value)
    }

}
