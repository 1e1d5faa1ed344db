package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The map zoom tracking of the current booking; dropped when the booking ends.
 */
public class ZoomTrackingRepository extends BaseRepository {

    private static final String ZOOM_TRACKING_PREFS = "via.rider.repository.ZOOM_TRACKING_PREFS";

    public ZoomTrackingRepository(Context context) {
        super(context, ZOOM_TRACKING_PREFS);
    }
}
