/*
 * Dialog click handler that sets the accepted proposal's passenger count to the event's count. The
 * button that was pressed is ignored.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.eventbus.event.PassengerCountEvent;

class PendingDialogClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final PassengerCountEvent event;

    PendingDialogClickListener(MapActivity activity, PassengerCountEvent updateRequest) {
        this.activity = activity;
        this.event = updateRequest;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // `which` is not read, so every button applies the same count.
        activity.getAcceptedProposalController().updatePassengerCount(event.getPassengerCount());
    }
}
