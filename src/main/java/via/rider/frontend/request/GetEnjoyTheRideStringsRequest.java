package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RiderRequest;
import via.rider.frontend.response.DetailsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the texts of the ride screen (/account/rider/enjoy_ride/strings).
 */
public class GetEnjoyTheRideStringsRequest extends BaseRequest<DetailsResponse, RiderRequest> {

    public GetEnjoyTheRideStringsRequest(BookingRequest credentials,
                                         Long cityId,
                                         ClientDetails clientDetails,
                                         ResponseListener<? super DetailsResponse> responseListener,
                                         ErrorListener errorListener) {
        super(new RiderRequest(credentials, cityId, clientDetails, credentials != null ? credentials.getId() : null), responseListener, errorListener);
    }

    @Override
    protected Call<DetailsResponse> createCall(RiderRequest request) {
        return getApi(ViaApi.class).getEnjoyTheRideScreenStrings(request);
    }
}
