/*
 * Handles the buttons of the passenger count dialog shown when a count change needs confirmation.
 * Accept shows progress, notifies listeners that the ride changed and asks the screen for proposal
 * details with the requested count. Decline applies the count from the update response to the
 * accepted proposal. When the requested count is higher than the current one, both buttons first
 * log an "impossible" result, with "cancel" on accept and "no_change" on decline.
 */
package via.rider.activities;

import via.rider.dialog.PassengerCountDialog;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.frontend.response.PassengerCountUpdateResponse;
import via.rider.util.RideUpdateUtil;

class PassengerCountAcceptListener implements PassengerCountDialog.Listener {
    final MapActivity activity;
    final PassengerCountChangeEvent countChangeEvent;
    final PassengerCountUpdateResponse updateRequest;

    PassengerCountAcceptListener(MapActivity activity, PassengerCountChangeEvent countChangeEvent, PassengerCountUpdateResponse updateRequest) {
        this.activity = activity;
        this.countChangeEvent = countChangeEvent;
        this.updateRequest = updateRequest;
    }

    @Override
    public void onAccept() {
        MapActivity.logger2.debug("PassengerCountChangeUpdateRequest, accept");

        // Only increases are logged; an equal or lower requested count skips the log. For example,
        // 2 to 3 is logged and 3 to 2 is not.
        if (countChangeEvent.getRequestedCount() > countChangeEvent.getCurrentCount()) {
            activity.logPassengerCountChange("change_pax_result_impossible", countChangeEvent.getCurrentCount(), countChangeEvent.getRequestedCount(), updateRequest.getRideId(), null, "cancel", null, null);
        }

        activity.showProgressLayout();
        RideUpdateUtil.notifyRideUpdated();
        // true and the requested count are passed together to the proposal details request.
        activity.requestProposalDetails(true, countChangeEvent.getRequestedCount());
    }

    @Override
    public void onDecline() {
        MapActivity.logger2.debug("PassengerCountChangeUpdateRequest, decline");

        if (countChangeEvent.getRequestedCount() > countChangeEvent.getCurrentCount()) {
            activity.logPassengerCountChange("change_pax_result_impossible", countChangeEvent.getCurrentCount(), countChangeEvent.getRequestedCount(), updateRequest.getRideId(), null, "no_change", null, null);
        }

        // The count from the update response is applied, not the requested one.
        activity.getAcceptedProposalController().updatePassengerCount(updateRequest.getNewCount());
    }
}
