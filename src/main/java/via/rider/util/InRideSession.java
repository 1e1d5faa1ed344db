package via.rider.util;

import via.rider.infra.logging.ViaLogger;

/**
 * The ride the rider is on: when it started. Stopped and cleared when the ride ends.
 */
public class InRideSession {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(InRideSession.class);

    private static InRideSession sInstance;

    private long mStartTime;
    private boolean mRunning;

    public static synchronized InRideSession getInstance() {
        if (sInstance == null) {
            sInstance = new InRideSession();
        }
        return sInstance;
    }

    public void stop() {
        if (mRunning) {
            LOGGER.debug("In-ride session stopped after " + (System.currentTimeMillis() - mStartTime) + " ms");
        }
        mRunning = false;
    }

    public void clear() {
        mStartTime = 0;
    }
}
