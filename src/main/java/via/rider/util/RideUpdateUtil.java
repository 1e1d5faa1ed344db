package via.rider.util;

import via.rider.infra.logging.ViaLogger;

public final class RideUpdateUtil {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RideUpdateUtil.class);

    private RideUpdateUtil() {
    }

    /**
     * Records that the rider changed the ride being booked; the screen then asks for new
     * proposal details itself.
     */
    public static void notifyRideUpdated() {
        LOGGER.debug("Ride updated by the rider");
    }
}
