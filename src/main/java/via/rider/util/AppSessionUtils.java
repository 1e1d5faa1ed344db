package via.rider.util;

import java.util.UUID;

import via.rider.infra.logging.ViaLogger;

/**
 * The id of the rider's current booking session; a booked ride ends the session and starts a new
 * one.
 */
public class AppSessionUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AppSessionUtils.class);

    private static AppSessionUtils sInstance;

    private String mSessionId = UUID.randomUUID().toString();

    public static synchronized AppSessionUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AppSessionUtils();
        }
        return sInstance;
    }

    /** The id of the current booking session, sent with the requests that belong to it. */
    public String getSessionId() {
        return mSessionId;
    }

    public void resetSession() {
        mSessionId = UUID.randomUUID().toString();
        LOGGER.debug("resetSession: new session " + mSessionId);
    }
}
