package via.rider.frontend.request.body;

import via.rider.frontend.request.concession.TippingRequest;
import via.rider.frontend.ride.auth.BookingRequest;

/**
 * Body of the in-ride tipping info call: the rider and the ride (or, when no ride is going on, the
 * last ride) whose tip options are asked for.
 */
public class TippingInfoRequestBody extends TippingRequest {

    public TippingInfoRequestBody(BookingRequest credentials, Long riderId, Long cityId, Long lastRideId, Long rideId) {
        super(credentials, cityId, null, riderId, rideId, lastRideId, null, null, null);
    }
}
