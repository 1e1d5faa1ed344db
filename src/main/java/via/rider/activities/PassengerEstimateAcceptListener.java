package via.rider.activities;

import via.rider.dialog.PassengerCountDialog;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;
import via.rider.frontend.response.PassengerCountEstimateResponse;

/**
 * The rider's answer to the estimate of a passenger count change: accepting it asks the server to
 * update the ride, declining it keeps the current count.
 */
class PassengerEstimateAcceptListener implements PassengerCountDialog.Listener {
    final MapActivity activity;
    final PassengerCountChangeEvent changeEvent;
    final PassengerCountEstimateResponse estimate;

    PassengerEstimateAcceptListener(MapActivity activity, PassengerCountChangeEvent changeEvent, PassengerCountEstimateResponse estimate) {
        this.activity = activity;
        this.changeEvent = changeEvent;
        this.estimate = estimate;
    }

    @Override
    public void onAccept() {
        MapActivity.logger2.debug("PassengerCountChangeEstimateRequest, accept");
        int extraPassengers = changeEvent.getRequestedCount() - changeEvent.getCurrentCount();
        // handed to the map screen directly: posted, the event (a PassengerCountChangeEvent too) would ask for a new estimate
        activity.onUpdatePassengersCountPostBooking(new UpdatePassengersCountPostBookingEvent(
                changeEvent.getCurrentCount(), changeEvent.getRequestedCount(), extraPassengers));
    }

    @Override
    public void onDecline() {
        MapActivity.logger2.debug("PassengerCountChangeEstimateRequest, decline");
        activity.getAcceptedProposalController().updatePassengerCount(changeEvent.getCurrentCount());
    }
}
