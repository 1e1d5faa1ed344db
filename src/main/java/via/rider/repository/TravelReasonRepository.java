/*
 * Stores one string, the last travel reason, in its own preferences file under a single key, so
 * each save overwrites the previous value.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The travel reason the rider chose last, offered first the next time.
 */
public class TravelReasonRepository extends BaseRepository {

    private static final String TRAVEL_REASON_PREFS = "via.rider.repository.TRAVEL_REASON_PREFS";
    private static final String LAST_TRAVEL_REASON = "via.rider.repository.LAST_TRAVEL_REASON";

    public TravelReasonRepository(Context context) {
        super(context, TRAVEL_REASON_PREFS);
    }

    public void save(String travelReason) {
        setString(LAST_TRAVEL_REASON, travelReason);
    }

    public String getLastTravelReason() {
        // Passes null as the fallback for when no reason was saved.
        return getString(LAST_TRAVEL_REASON, null);
    }
}
