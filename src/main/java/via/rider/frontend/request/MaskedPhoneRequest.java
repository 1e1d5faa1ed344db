/*
 * Sends a RiderRequest with the rider's credentials, city and rider id to ViaApi.getMaskedPhone,
 * answered as MaskedPhoneResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the masked number under which the rider reaches the driver (/ops/rider/maskedphone).
 */
public class MaskedPhoneRequest extends BaseRequest<MaskedPhoneResponse, RiderRequest> {

    public MaskedPhoneRequest(BookingRequest credentials,
                              Long riderId,
                              Long cityId,
                              ResponseListener<? super MaskedPhoneResponse> responseListener,
                              ErrorListener errorListener) {
        // Client details are always null; the constructor takes riderId before cityId, while the
        // body takes cityId second and riderId last.
        super(new RiderRequest(credentials, cityId, null, riderId), responseListener, errorListener);
    }

    @Override
    protected Call<MaskedPhoneResponse> createCall(RiderRequest request) {
        // Builds the Retrofit Call for the masked phone endpoint, not yet sent.
        return getApi(ViaApi.class).getMaskedPhone(request);
    }
}
