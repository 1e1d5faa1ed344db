/*
 * Builds a rider-scoped body from credentials, city and client details and hands the listeners to
 * the base request. createCall then asks the API for the pricing popup with that body.
 */
package via.rider.frontend.requests;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the pricing popup the rider may have to see before booking
 * (/account/rider/pricing_scheme/popup).
 */
public class PricingFetchRequest extends BaseRequest<PopupResponse, RiderRequest> {

    public PricingFetchRequest(BookingRequest credentials,
                               Long cityId,
                               ClientDetails clientDetails,
                               ResponseListener<? super PopupResponse> responseListener,
                               ErrorListener errorListener) {
        // The fourth body argument is the credentials' own id. With null credentials it is passed
        // as null instead of throwing a NullPointerException, and the null credentials themselves
        // still go into the body.
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<PopupResponse> createCall(RiderRequest request) {
        return getApi(ViaApi.class).getPopup(request);
    }
}
