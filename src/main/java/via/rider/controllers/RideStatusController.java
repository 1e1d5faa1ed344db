package via.rider.controllers;

import androidx.annotation.Nullable;

import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.response.RideStateResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * The ride status of the map screen; the screen tells it when a heartbeat fails.
 */
public class RideStatusController {

    private static final ViaLogger logger = ViaLogger.getLogger(RideStatusController.class);

    @Nullable
    private Long rideId;
    @Nullable
    private PendingRideStatus rideStatus;

    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat error: " + error);
    }

    /**
     * The server told the ride's state: its id and status are kept.
     */
    public void update(RideStateResponse response) {
        rideId = response.getRideId();
        rideStatus = response.getRideStatus();
        logger.debug("ride " + rideId + " status " + rideStatus);
    }

    /**
     * The ride's state could not be had: the last one known stays.
     */
    public void onError(APIError error) {
        logger.warning("ride state error for ride " + rideId + ": " + error);
    }
}
