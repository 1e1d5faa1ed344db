package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The ride whose feedback dialog was last shown, and the ride still waiting for feedback.
 */
public class LastFeedbackRepository extends BaseRepository {

    private static final String LAST_FEEDBACK_PREFS = "via.rider.repository.LAST_FEEDBACK_PREFS";
    private static final String LAST_RIDE_ID = "via.rider.repository.LAST_FEEDBACK_RIDE_ID";
    private static final String PENDING_FEEDBACK_RIDE_ID = "via.rider.repository.PENDING_FEEDBACK_RIDE_ID";

    private static final long NO_RIDE_ID = -1L;

    public LastFeedbackRepository(Context context) {
        super(context, LAST_FEEDBACK_PREFS);
    }

    /**
     * -1 when no feedback dialog has been shown yet.
     */
    public Long getLastRideId() {
        return getLong(LAST_RIDE_ID, NO_RIDE_ID);
    }

    public void setLastRideId(Long rideId) {
        setLong(LAST_RIDE_ID, rideId != null ? rideId : NO_RIDE_ID);
    }

    /**
     * Null when no ride is waiting for feedback.
     */
    public Long getPendingFeedbackRideId() {
        return contains(PENDING_FEEDBACK_RIDE_ID) ? getLong(PENDING_FEEDBACK_RIDE_ID, NO_RIDE_ID) : null;
    }

    public void clearPendingFeedbackRideId() {
        remove(PENDING_FEEDBACK_RIDE_ID);
    }
}
