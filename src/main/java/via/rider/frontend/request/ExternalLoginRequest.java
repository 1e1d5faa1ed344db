/*
 * Wraps an outside provider's integration name and ID token, with the rider's credentials, city
 * and app details, in an ExternalLoginValidateRequest and passes it to
 * ViaApi.getExternalLoginValidate.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.support.ExternalLoginValidateRequest;
import via.rider.frontend.response.ExternalLoginResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Signs in with the token of an outside identity provider
 * (/account/rider/external_login/validate).
 */
public class ExternalLoginRequest extends BaseRequest<ExternalLoginResponse, ExternalLoginValidateRequest> {

    public ExternalLoginRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                String integrationName,
                                String idToken,
                                ResponseListener<? super ExternalLoginResponse> responseListener,
                                ErrorListener errorListener) {
        // The fourth and fifth body slots are always null; integration name and token go last in
        // the order received, so swapping the two String parameters would still compile but send
        // the values in the wrong slots.
        super(new ExternalLoginValidateRequest(credentials, cityId, clientDetails, null, null, integrationName, idToken), responseListener, errorListener);
    }

    @Override
    protected Call<ExternalLoginResponse> createCall(ExternalLoginValidateRequest request) {
        // Returns the Retrofit Call for the validate endpoint, not yet sent; its answer is typed
        // ExternalLoginResponse.
        return getApi(ViaApi.class).getExternalLoginValidate(request);
    }
}
