package via.rider.controllers;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * The ride status of the map screen; the screen tells it when a heartbeat fails.
 */
public class RideStatusController {

    private static final ViaLogger logger = ViaLogger.getLogger(RideStatusController.class);

    public void onHeartbeatError(APIError error) {
        logger.warning("heartbeat error: " + error);
    }
}
