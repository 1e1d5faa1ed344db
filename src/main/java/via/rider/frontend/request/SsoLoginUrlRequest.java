/*
 * Wraps one single sign-on login URL lookup. The constructor builds the concession-package body of
 * the same simple name from the credentials, city and integration name, and createCall hands that
 * body to the ViaApi method that returns the login URL.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the login page URL of a single sign-on integration (/account/rider/sso_login_url/get).
 */
public class SsoLoginUrlRequest extends BaseRequest<SsoLoginUrlResponse, via.rider.frontend.request.concession.SsoLoginUrlRequest> {

    public SsoLoginUrlRequest(BookingRequest credentials,
                              Long cityId,
                              String integrationName,
                              ResponseListener<? super SsoLoginUrlResponse> responseListener,
                              ErrorListener errorListener) {
        // The fully qualified name is needed because this class shares its simple name with the
        // body type. The third body argument is passed as null and the integration name goes last.
        super(new via.rider.frontend.request.concession.SsoLoginUrlRequest(credentials, cityId, null, integrationName), responseListener, errorListener);
    }

    @Override
    protected Call<SsoLoginUrlResponse> createCall(via.rider.frontend.request.concession.SsoLoginUrlRequest request) {
        return getApi(ViaApi.class).getSSOLoginUrl(request);
    }
}
