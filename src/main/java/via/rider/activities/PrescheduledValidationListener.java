/*
 * Continues a prescheduled ride validation once an address quote arrives. Unless bookingPending2
 * is set, it calls onProposalFailed and captures the origin info. It then either shows a travel
 * reason popup, when that feature toggle is on, or sends a ride validation request straight away.
 * The request is built from the stored ride request, the quoted address, the chosen booking params
 * or null, and the origin info. It is kept in the activity's pendingRequest14 before being sent.
 */
package via.rider.activities;

import com.mparticle.MParticle;

import java.util.Collections;

import via.rider.dialog.TravelReasonDialog;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.booking.ride.BookingParams;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.AddressData;
import via.rider.callbacks.QuoteListener;

class PrescheduledValidationListener implements QuoteListener {
    final MapActivity mapActivity;
    final BookingRequest rideRequest;

    PrescheduledValidationListener(MapActivity mapActivity, BookingRequest rideRequest) {
        this.mapActivity = mapActivity;
        this.rideRequest = rideRequest;
    }

    @Override
    public void onQuote(AddressData addressData) {
        MapActivity.LOGGER.debug("requestPrescheduledRideValidation, onAddress: send proposal request");
        // A late address is dropped here, so no popup and no request follow once bookingPending2
        // is set.
        if (mapActivity.bookingPending2) {
            MapActivity.LOGGER.debug("address was returned after proposal was canceled, ignoring it");
        } else {
            mapActivity.onProposalFailed("requestPrescheduledRideValidation");
            // Read once, before the popup opens, so the request uses the origin info as it was
            // when the address arrived, not when a reason is picked.
            final String originInfo = mapActivity.proposalController.getOriginInfo(mapActivity.mapUpdateController);
            if (mapActivity.featureToggleRepository.isShowTravelReasonPopup()) {
                AnalyticsLogger.logCustomEvent("travel_reason_impression", MParticle.EventType.Other);
                mapActivity.showTravelReasonPopup(new TravelReasonDialog.DialogCallback() {
                    @Override
                    public void onTravelReason(BookingParams params) {
                        AnalyticsLogger.logCustomProperty("travel_reason_click",
                                MParticle.EventType.Transaction,
                                Collections.singletonMap("travel_reason_click", params.getTravelReasonType()));
                        // The reason is saved before the request is built and sent.
                        mapActivity.travelReasonRepository.save(params.getTravelReasonType());
                        mapActivity.pendingRequest14 = mapActivity.createRideValidationRequest(
                                rideRequest,
                                addressData,
                                params,
                                originInfo);
                        mapActivity.pendingRequest14.send();
                    }

                    // Closing the popup sends nothing: the booking is canceled and top view clicks
                    // are turned back on.
                    @Override
                    public void onClose() {
                        mapActivity.cancelBooking();
                        MapActivity.LOGGER.debug("requestPrescheduledRideValidation, user closed travel reason, returning to drop-off");
                        mapActivity.enableTopViewClicks();
                    }
                });
            } else {
                // With the popup toggle off, the request carries null booking params.
                mapActivity.pendingRequest14 = mapActivity.createRideValidationRequest(
                        rideRequest,
                        addressData,
                        null,
                        originInfo);
                mapActivity.pendingRequest14.send();
            }
        }
    }
}
