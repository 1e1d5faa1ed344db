/*
 * Whichever button is clicked, the ride falls back on the map's accepted-proposal controller to
 * the passenger count it had before the change was asked.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.eventbus.event.PassengerCountChangeEvent;

/**
 * Closes the error of a failed passenger count estimate: the ride keeps its current count.
 */
class PassengerEstimateCancelListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final PassengerCountChangeEvent changeEvent;

    PassengerEstimateCancelListener(MapActivity activity, PassengerCountChangeEvent changeEvent) {
        this.activity = activity;
        this.changeEvent = changeEvent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapActivity.logger2.debug("PassengerCountChangeEstimateRequest, error dismissed");
        // The button index is ignored, so any click resets the count.
        activity.getAcceptedProposalController().updatePassengerCount(changeEvent.getCurrentCount());
    }
}
