/*
 * Carries a ride id and a new passenger count, with the rider's credentials, city and app details,
 * in the same-named concession-package body and sends it to ViaApi.estimatePassengerCountChange.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks what changing the number of passengers of a ride would mean
 * (/rider/trip/passengercountchange/estimate).
 */
public class PassengerCountEstimateRequest extends BaseRequest<PassengerCountEstimateResponse, via.rider.frontend.request.concession.PassengerCountEstimateRequest> {

    public PassengerCountEstimateRequest(Integer newCount,
                                         Long rideId,
                                         BookingRequest credentials,
                                         Long cityId,
                                         ClientDetails clientDetails,
                                         ResponseListener<? super PassengerCountEstimateResponse> responseListener,
                                         ErrorListener errorListener) {
        // The constructor takes newCount and rideId first, but the body puts them after the client
        // details with rideId before newCount, followed by a last slot that is always null; e.g. a
        // new count of 3 for ride 42 gives body arguments (credentials, cityId, clientDetails, 42,
        // 3, null).
        super(new via.rider.frontend.request.concession.PassengerCountEstimateRequest(credentials, cityId, clientDetails, rideId, newCount, null), responseListener, errorListener);
    }

    @Override
    protected Call<PassengerCountEstimateResponse> createCall(via.rider.frontend.request.concession.PassengerCountEstimateRequest request) {
        // Builds the Retrofit Call for the estimate endpoint; nothing is sent until it runs.
        return getApi(ViaApi.class).estimatePassengerCountChange(request);
    }
}
