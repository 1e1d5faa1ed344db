/*
 * Builds a body from only the rider's credentials, city and app details and hands it to
 * ViaApi.logOut, typed LogOutResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.response.LogOutResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Ends the rider's session on the server: the auth token it carries is no longer accepted
 * (/account/rider/logout).
 */
public class LogOutRequest extends BaseRequest<LogOutResponse, BaseRiderRequest> {

    public LogOutRequest(BookingRequest credentials,
                         Long cityId,
                         ClientDetails clientDetails,
                         ResponseListener<? super LogOutResponse> responseListener,
                         ErrorListener errorListener) {
        // The empty braces declare an anonymous subclass of BaseRiderRequest that adds nothing, so
        // the body holds only what the BaseRiderRequest constructor takes.
        super(new BaseRiderRequest(credentials, cityId, clientDetails) {
        }, responseListener, errorListener);
    }

    @Override
    protected Call<LogOutResponse> createCall(BaseRiderRequest request) {
        // Returns the Retrofit Call for the logout endpoint, not yet sent.
        return getApi(ViaApi.class).logOut(request);
    }
}
