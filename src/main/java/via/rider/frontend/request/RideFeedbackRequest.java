/*
 * Sends ride feedback in one of two forms, a text message or a numeric rating. Each constructor
 * fills one of the two and leaves the other null, and createCall maps either body to the ViaApi
 * add feedback call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends the rider's rating message of a ride (/ops/rider/ride/feedback).
 */
public class RideFeedbackRequest extends BaseRequest<RideFeedbackResponse, via.rider.frontend.request.concession.RideFeedbackRequest> {

    /**
     * The parameter order (credentials, ride, content, client, city) differs from the body's
     * (credentials, city, client, ride, content); both constructors do this reordering.
     */
    public RideFeedbackRequest(BookingRequest credentials,
                               Long rideId,
                               String message,
                               ClientDetails clientDetails,
                               Long cityId,
                               ResponseListener<? super RideFeedbackResponse> responseListener,
                               ErrorListener errorListener) {
        // This is the message form, so the rating is null. A literal null passed as the third
        // argument still selects this constructor, because an int cannot be null.
        super(new via.rider.frontend.request.concession.RideFeedbackRequest(credentials, cityId, clientDetails, rideId, message, null), responseListener, errorListener);
    }

    /**
     * The rating (one to five stars) the rider gave the ride, sent with no message.
     */
    public RideFeedbackRequest(BookingRequest credentials,
                               Long rideId,
                               int rating,
                               ClientDetails clientDetails,
                               Long cityId,
                               ResponseListener<? super RideFeedbackResponse> responseListener,
                               ErrorListener errorListener) {
        // The int rating is passed on unchanged and the message argument is null, so exactly one
        // of the two is set in the body.
        super(new via.rider.frontend.request.concession.RideFeedbackRequest(credentials, cityId, clientDetails, rideId, null, rating), responseListener, errorListener);
    }

    @Override
    protected Call<RideFeedbackResponse> createCall(via.rider.frontend.request.concession.RideFeedbackRequest request) {
        return getApi(ViaApi.class).addRideFeedback(request);
    }
}
