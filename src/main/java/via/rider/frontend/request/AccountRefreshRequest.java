package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the signed-in rider's account again (/account/rider/get).
 */
public class AccountRefreshRequest extends BaseRequest<AccountResponse, RiderRequest> {

    // The flag: every caller passes false, and nothing in the code says what true would change;
    // the request is the same either way.
    public AccountRefreshRequest(BookingRequest credentials,
                                 Long cityId,
                                 ClientDetails clientDetails,
                                 boolean flag,
                                 ResponseListener<? super AccountResponse> responseListener,
                                 ErrorListener errorListener) {
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<AccountResponse> createCall(RiderRequest request) {
        return getApi(ViaApi.class).getAccount(request);
    }
}
