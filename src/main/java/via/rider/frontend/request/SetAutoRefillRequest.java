/*
 * Sets the rider's credit auto-refill switch. The constructor wraps credentials, city, client
 * details and the flag in an auto-refill body, and createCall maps it to the ViaApi set
 * auto-refill call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.AutoRefillRequest;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Turns the automatic refill of the rider's ride credit on or off (/account/rider/credit/autorefill).
 */
public class SetAutoRefillRequest extends BaseRequest<AutoRefillResponse, AutoRefillRequest> {

    public SetAutoRefillRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                boolean doAutoRefill,
                                ResponseListener<? super AutoRefillResponse> responseListener,
                                ErrorListener errorListener) {
        // The flag is a primitive boolean, so each request carries an explicit true or false and
        // cannot leave the setting unspecified; false turns the refill off.
        super(new AutoRefillRequest(credentials, cityId, clientDetails, doAutoRefill), responseListener, errorListener);
    }

    @Override
    protected Call<AutoRefillResponse> createCall(AutoRefillRequest request) {
        return getApi(ViaApi.class).setAutoRefill(request);
    }
}
