package via.rider.util;

import via.rider.infra.logging.ViaLogger;

/**
 * The in-ride part of the rider's session; the map stops and clears it when a ride ends.
 */
public class InRideSession {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(InRideSession.class);

    private static InRideSession sInstance;

    public static synchronized InRideSession getInstance() {
        if (sInstance == null) {
            sInstance = new InRideSession();
        }
        return sInstance;
    }

    public void stop() {
        LOGGER.debug("In-ride session stopped");
    }

    public void clear() {
        LOGGER.debug("In-ride session cleared");
    }
}
