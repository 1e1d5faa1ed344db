/*
 * Wraps a board-ride body in the shared request machinery. The constructor builds the body from
 * credentials, city, client details and ride id and hands the listeners to the base request.
 * createCall later turns that body into the API call.
 */
package via.rider.frontend.requests;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Tells the server the rider boarded the vehicle (/rider/trip/ride/board).
 */
public class BoardRideRequest extends BaseRequest<BoardRideResponse, via.rider.frontend.request.concession.BoardRideRequest> {

    public BoardRideRequest(BookingRequest credentials,
                            ClientDetails clientDetails,
                            Long rideId,
                            Long cityId,
                            ResponseListener<? super BoardRideResponse> responseListener,
                            ErrorListener errorListener) {
        // The body type shares this class's simple name, so it is written fully qualified. Its
        // argument order puts cityId before clientDetails, unlike this constructor's order.
        super(new via.rider.frontend.request.concession.BoardRideRequest(credentials, cityId, clientDetails, rideId), responseListener, errorListener);
    }

    @Override
    protected Call<BoardRideResponse> createCall(via.rider.frontend.request.concession.BoardRideRequest request) {
        return getApi(ViaApi.class).boardRide(request);
    }
}
