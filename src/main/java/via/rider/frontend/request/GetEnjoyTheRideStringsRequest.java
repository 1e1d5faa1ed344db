package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.body.EnjoyTheRideStringsRequestBody;
import via.rider.frontend.response.DetailsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the texts of the ride screen (/account/rider/enjoy_ride/strings) for where the rider is:
 * the latitude, the longitude and the distance in meters from the centre of the rider's city.
 */
public class GetEnjoyTheRideStringsRequest extends BaseRequest<DetailsResponse, EnjoyTheRideStringsRequestBody> {

    public GetEnjoyTheRideStringsRequest(Double latitude,
                                         Double longitude,
                                         Double distance,
                                         ResponseListener<? super DetailsResponse> responseListener,
                                         ErrorListener errorListener) {
        super(new EnjoyTheRideStringsRequestBody(latitude, longitude, distance), responseListener, errorListener);
    }

    @Override
    protected Call<DetailsResponse> createCall(EnjoyTheRideStringsRequestBody request) {
        return getApi(ViaApi.class).getEnjoyTheRideScreenStrings(request);
    }
}
