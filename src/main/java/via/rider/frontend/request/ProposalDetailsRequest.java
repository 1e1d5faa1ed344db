/*
 * Sends a ride cancellation. The constructor wraps credentials, city, client details, ride id and
 * supplier in a ride-cancel body, and createCall maps it to the ViaApi cancel call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.request.concession.RideCancelRequest;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Cancels the rider's ride (/ops/rider/ride/cancel).
 */
public class ProposalDetailsRequest extends BaseRequest<RideCancelResponse, RideCancelRequest> {

    public ProposalDetailsRequest(BookingRequest credentials,
                                  ClientDetails clientDetails,
                                  Long rideId,
                                  Long cityId,
                                  RideSupplier rideSupplier,
                                  ResponseListener<? super RideCancelResponse> responseListener,
                                  ErrorListener errorListener) {
        // The parameters come in a different order from the body's (client details before ride id,
        // city after), so this line is what puts each value in place. rideId and cityId are both
        // Long, so a swap at a call site compiles, and the body's last argument is null.
        super(new RideCancelRequest(credentials, cityId, clientDetails, rideId, rideSupplier, null), responseListener, errorListener);
    }

    @Override
    protected Call<RideCancelResponse> createCall(RideCancelRequest request) {
        return getApi(ViaApi.class).cancelRide(request);
    }
}
