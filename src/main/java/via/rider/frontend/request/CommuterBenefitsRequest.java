/*
 * Builds a RiderRequest from the rider's credentials, city and app details and maps it to
 * ViaApi.getCommuterBenefits, whose answer is typed CommuterBenefitInfo.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.CommuterBenefitInfo;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the card number prefixes of commuter benefit cards
 * (/account/rider/credit_card/commuter_benefits).
 */
public class CommuterBenefitsRequest extends BaseRequest<CommuterBenefitInfo, RiderRequest> {

    public CommuterBenefitsRequest(BookingRequest credentials,
                                   Long cityId,
                                   ClientDetails clientDetails,
                                   ResponseListener<? super CommuterBenefitInfo> responseListener,
                                   ErrorListener errorListener) {
        // The rider id is read from the credentials; with null credentials it becomes null instead
        // of throwing, so the body then carries neither credentials nor an id.
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<CommuterBenefitInfo> createCall(RiderRequest request) {
        // Hands the body to the commuter benefits endpoint and returns the Retrofit Call, not yet
        // sent.
        return getApi(ViaApi.class).getCommuterBenefits(request);
    }
}
