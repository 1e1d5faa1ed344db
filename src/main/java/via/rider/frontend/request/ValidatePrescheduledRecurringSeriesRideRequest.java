/*
 * Builds the validation call for a scheduled ride. The constructor packs the chosen RideTimeslot,
 * the series details, rider, client details, travel reason and pickup time into a
 * RecurringValidateRequest. createCall routes it to ViaApi.validateRecurringPreScheduledRide,
 * which answers with a RecurringValidateResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RecurringValidateRequest;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Prices a scheduled (possibly recurring) ride before it is booked
 * (/ops/rider/proposal/prescheduled/recurring/validate).
 */
public class ValidatePrescheduledRecurringSeriesRideRequest extends BaseRequest<RecurringValidateResponse, RecurringValidateRequest> {

    public ValidatePrescheduledRecurringSeriesRideRequest(BookingRequest credentials,
                                                          Long cityId,
                                                          RideTimeslot rideTimeslot,
                                                          RecurringSeriesDetails recurringSeriesDetails,
                                                          Long riderId,
                                                          ClientDetails clientDetails,
                                                          String travelReason,
                                                          Long pickupTime,
                                                          ResponseListener<? super RecurringValidateResponse> responseListener,
                                                          ErrorListener errorListener) {
        // Arguments go through in parameter order. The first six follow the same order as
        // BaseRequest2's constructor, and travelReason and pickupTime come after them. No argument
        // is checked, so a null recurringSeriesDetails or pickupTime reaches the body unchanged.
        super(new RecurringValidateRequest(credentials, cityId, rideTimeslot, recurringSeriesDetails, riderId, clientDetails, travelReason, pickupTime), responseListener, errorListener);
    }

    @Override
    protected Call<RecurringValidateResponse> createCall(RecurringValidateRequest request) {
        return getApi(ViaApi.class).validateRecurringPreScheduledRide(request);
    }
}
