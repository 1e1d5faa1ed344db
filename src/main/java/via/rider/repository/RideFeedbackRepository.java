/*
 * Keeps one boolean per ride under FEEDBACK_SENT followed by the ride id, e.g. ride 7 under the
 * key ending FEEDBACK_SENT_7.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The rides the rider has already sent feedback for.
 */
public class RideFeedbackRepository extends BaseRepository {

    private static final String RIDE_FEEDBACK_PREFS = "via.rider.repository.RIDE_FEEDBACK_PREFS";
    private static final String FEEDBACK_SENT = "via.rider.repository.FEEDBACK_SENT_";

    public RideFeedbackRepository(Context context) {
        super(context, RIDE_FEEDBACK_PREFS);
    }

    public boolean isFeedbackSent(Long rideId) {
        // A null id reads as not sent instead of building a key ending in null.
        return rideId != null && getBoolean(FEEDBACK_SENT + rideId, false);
    }

    public void setFeedbackSent(long rideId) {
        setBoolean(FEEDBACK_SENT + rideId, true);
    }
}
