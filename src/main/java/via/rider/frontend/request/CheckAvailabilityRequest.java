/*
 * Packs the sign-up profile and the city and app details into a concession-package
 * AccountAvailabilityRequest when constructed, then hands that body to
 * ViaApi.checkNewAccountValid; the listeners go to BaseRequest along with the body.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.response.AccountAvailabilityResponse;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks whether the sign-up details can make a new account, e.g. that no account uses the e-mail
 * address yet (/account/rider/check_availability).
 */
public class CheckAvailabilityRequest extends BaseRequest<AccountAvailabilityResponse, via.rider.frontend.request.concession.AccountAvailabilityRequest> {

    public CheckAvailabilityRequest(AccountProfileRequest riderInfo,
                                    ClientDetails clientDetails,
                                    Long cityId,
                                    ResponseListener<? super AccountAvailabilityResponse> responseListener,
                                    ErrorListener errorListener) {
        // The constructor takes profile, client details, city, but the body wants city, client
        // details, profile, so keep the two orders in step when adding parameters; the body's
        // leading and trailing slots are always null.
        super(new via.rider.frontend.request.concession.AccountAvailabilityRequest(null, cityId, clientDetails, riderInfo, null),
                responseListener, errorListener);
    }

    @Override
    protected Call<AccountAvailabilityResponse> createCall(via.rider.frontend.request.concession.AccountAvailabilityRequest request) {
        // Only builds the Retrofit Call for the availability endpoint; nothing goes over the
        // network until that Call is executed or enqueued.
        return getApi(ViaApi.class).checkNewAccountValid(request);
    }
}
