/*
 * Packs e-mail, password and location, with city and app details, into a LoginRequest and maps it
 * to ViaApi.login, answered as LoginResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Signs the rider in with e-mail and password (/account/rider/login).
 */
public class ManualLoginRequest extends BaseRequest<LoginResponse, LoginRequest> {

    public ManualLoginRequest(String email,
                              String password,
                              Long cityId,
                              ClientDetails clientDetails,
                              GeoPoint location,
                              ResponseListener<? super LoginResponse> responseListener,
                              ErrorListener errorListener) {
        // The first slot, which other bodies here fill with credentials, is null, as are the two
        // slots after the password; location goes last.
        super(new LoginRequest(null, cityId, clientDetails, email, password, null, null, location), responseListener, errorListener);
    }

    @Override
    protected Call<LoginResponse> createCall(LoginRequest request) {
        // Returns the Retrofit Call for the login endpoint, not yet executed.
        return getApi(ViaApi.class).login(request);
    }
}
