/*
 * Builds a RideRequest for one ride from the rider's credentials, city and app details and turns
 * it into the ViaApi.getFeedbackParams call, typed FeedbackParamsResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RideRequest;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches what the rate-your-ride dialog offers for a ride (/ops/rider/ride/feedbackparams).
 */
public class GetFeedbackParamsRequest extends BaseRequest<FeedbackParamsResponse, RideRequest> {

    public GetFeedbackParamsRequest(BookingRequest credentials,
                                    ClientDetails clientDetails,
                                    Long cityId,
                                    Long rideId,
                                    ResponseListener<? super FeedbackParamsResponse> responseListener,
                                    ErrorListener errorListener) {
        // The constructor takes client details before the city id, but the body wants the city id
        // first, so the two are swapped here; the fully qualified name and the imported
        // RideRequest denote the same class.
        super(new via.rider.frontend.request.concession.RideRequest(credentials, cityId, clientDetails, rideId), responseListener, errorListener);
    }

    @Override
    protected Call<FeedbackParamsResponse> createCall(RideRequest request) {
        // Returns the Retrofit Call for the feedback parameters endpoint; nothing is sent until it
        // runs.
        return getApi(ViaApi.class).getFeedbackParams(request);
    }
}
