package via.rider.tracking.radar;

import android.content.Context;

import via.rider.infra.logging.ViaLogger;

/**
 * One-off location tracking of the signed-in rider with the Radar service. No Radar SDK can be had
 * on these machines, so a tracking request is only recorded in the log.
 */
public class RadarTracker {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RadarTracker.class);

    public RadarTracker(Context context) {
    }

    /** Tracks the rider's location once, tagged with the rider's id and the app version. */
    public void trackOnce(Context context, String userId, String appVersion) {
        LOGGER.debug("Radar, trackOnce: userId = " + userId + ", appVersion = " + appVersion);
    }
}
