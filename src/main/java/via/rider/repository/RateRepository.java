package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the rider has chosen to rate the app in the store.
 */
public class RateRepository extends BaseRepository {

    private static final String RATE_PREFS = "via.rider.repository.RATE_PREFS";
    private static final String SELECTED = "via.rider.repository.RATE_SELECTED";

    public RateRepository(Context context) {
        super(context, RATE_PREFS);
    }

    public boolean isSelected() {
        return getBoolean(SELECTED, false);
    }
}
