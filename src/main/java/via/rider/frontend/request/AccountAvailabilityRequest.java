/*
 * Builds an AccountCreateRequest from the sign-up details and hands it to BaseRequest with the two
 * listeners; createCall then maps it to the createAccount call of ViaApi, whose answer is typed as
 * AccountCreateResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.AccountCreateRequest;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Creates the new rider's account from the sign-up details (/account/rider/create) and answers
 * with the new credentials.
 */
public class AccountAvailabilityRequest extends BaseRequest<AccountCreateResponse, AccountCreateRequest> {

    public AccountAvailabilityRequest(AccountProfileRequest riderInfo,
                                      ClientDetails clientDetails,
                                      Long cityId,
                                      GeoPoint pickup,
                                      ResponseListener<? super AccountCreateResponse> responseListener,
                                      ErrorListener errorListener) {
        // The arguments are reordered for AccountCreateRequest, with city id before client details
        // and rider info, and the first argument is always null for this request.
        super(new AccountCreateRequest(null, cityId, clientDetails, riderInfo, pickup), responseListener, errorListener);
    }

    @Override
    protected Call<AccountCreateResponse> createCall(AccountCreateRequest request) {
        return getApi(ViaApi.class).createAccount(request);
    }
}
