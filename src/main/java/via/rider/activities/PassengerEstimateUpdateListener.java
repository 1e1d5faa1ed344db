package via.rider.activities;

import via.rider.dialog.PassengerCountDialog;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;

/**
 * The rider's answer when the server says a passenger count change is possible: accepting it
 * asks the server to update the ride, declining it keeps the current count.
 */
class PassengerEstimateUpdateListener implements PassengerCountDialog.Listener {
    final MapActivity activity;
    final PassengerCountChangeEvent changeEvent;

    PassengerEstimateUpdateListener(MapActivity activity, PassengerCountChangeEvent changeEvent) {
        this.activity = activity;
        this.changeEvent = changeEvent;
    }

    @Override
    public void onAccept() {
        MapActivity.logger2.debug("PassengerCountChangeEstimateRequest, update accepted");
        int extraPassengers = changeEvent.getRequestedCount() - changeEvent.getCurrentCount();
        // handed to the map screen directly: posted, the event (a PassengerCountChangeEvent too) would ask for a new estimate
        activity.onUpdatePassengersCountPostBooking(new UpdatePassengersCountPostBookingEvent(
                changeEvent.getCurrentCount(), changeEvent.getRequestedCount(), extraPassengers));
    }

    @Override
    public void onDecline() {
        MapActivity.logger2.debug("PassengerCountChangeEstimateRequest, update declined");
        activity.getAcceptedProposalController().updatePassengerCount(changeEvent.getCurrentCount());
    }
}
