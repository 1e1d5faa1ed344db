/*
 * Applies the passenger count after the user closes the result dialog. Accept and decline do the
 * same thing: a successful response applies its new count, and a failed one restores the count
 * that was current before the change.
 */
package via.rider.activities;

import via.rider.dialog.PassengerCountDialog;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.frontend.response.PassengerCountUpdateResponse;

class PassengerCountResultListener implements PassengerCountDialog.Listener {
    final MapActivity activity;
    final PassengerCountUpdateResponse response;
    final PassengerCountChangeEvent changeEvent;

    PassengerCountResultListener(MapActivity activity, PassengerCountUpdateResponse response, PassengerCountChangeEvent changeEvent) {
        this.activity = activity;
        this.response = response;
        this.changeEvent = changeEvent;
    }

    @Override
    public void onAccept() {
        // For example, a failed change from 2 to 4 puts the count back to 2.
        if (response.isSuccess()) {
            activity.getAcceptedProposalController().updatePassengerCount(response.getNewCount());
        } else {
            activity.getAcceptedProposalController().updatePassengerCount(changeEvent.getCurrentCount());
        }
    }

    @Override
    public void onDecline() {
        if (response.isSuccess()) {
            activity.getAcceptedProposalController().updatePassengerCount(response.getNewCount());
        } else {
            activity.getAcceptedProposalController().updatePassengerCount(changeEvent.getCurrentCount());
        }
    }

}
