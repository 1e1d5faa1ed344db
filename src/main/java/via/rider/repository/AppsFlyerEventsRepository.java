/*
 * Keeps one flag, read and written through the BaseRepository store named by
 * APPS_FLYER_EVENTS_PREFS.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the AppsFlyer event for the rider's first accepted ride has been sent.
 */
public class AppsFlyerEventsRepository extends BaseRepository {

    private static final String APPS_FLYER_EVENTS_PREFS = "via.rider.repository.APPS_FLYER_EVENTS_PREFS";
    private static final String ACCEPTED = "via.rider.repository.APPS_FLYER_ACCEPTED";

    public AppsFlyerEventsRepository(Context context) {
        super(context, APPS_FLYER_EVENTS_PREFS);
    }

    public boolean isAccepted() {
        // False until setAccepted stores a value, so a fresh install reads as not yet sent.
        return getBoolean(ACCEPTED, false);
    }

    public void setAccepted(boolean accepted) {
        setBoolean(ACCEPTED, accepted);
    }
}
