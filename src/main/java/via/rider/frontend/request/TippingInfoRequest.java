/*
 * Builds the tipping-info fetch. The constructor wraps the rider, city and ride ids in a
 * TippingInfoRequestBody, which is a TippingRequest with its tip fields null, and createCall sends
 * it to ViaApi.getTipping.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.body.TippingInfoRequestBody;
import via.rider.frontend.response.TippingInfoResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the tip options of the current or last ride (/ops/rider/ride/tipping).
 */
public class TippingInfoRequest extends BaseRequest<TippingInfoResponse, TippingInfoRequestBody> {

    public TippingInfoRequest(BookingRequest credentials, Long riderId, Long cityId, Long lastRideId, Long rideId,
                              ResponseListener<? super TippingInfoResponse> responseListener,
                              ErrorListener errorListener) {
        // The parameter order differs from the body's TippingRequest layout: riderId comes before
        // cityId, and lastRideId before rideId. TippingInfoRequestBody reorders them when it calls
        // its super constructor.
        super(new TippingInfoRequestBody(credentials, riderId, cityId, lastRideId, rideId), responseListener, errorListener);
    }

    @Override
    protected Call<? extends TippingInfoResponse> createCall(TippingInfoRequestBody request) {
        return getApi(ViaApi.class).getTipping(request);
    }
}
