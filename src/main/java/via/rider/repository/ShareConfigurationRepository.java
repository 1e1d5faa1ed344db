package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.LocationResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The sharing configuration (share texts, social links, referral code) as the server last sent
 * it.
 */
public class ShareConfigurationRepository extends BaseRepository {

    private static final String SHARE_CONFIGURATION_PREFS = "via.rider.repository.SHARE_CONFIGURATION_PREFS";
    private static final String SHARING_RESPONSE = "via.rider.repository.SHARING_RESPONSE";

    public ShareConfigurationRepository(Context context) {
        super(context, SHARE_CONFIGURATION_PREFS);
    }

    public void save(LocationResponse response) {
        saveObject(SHARING_RESPONSE, response);
    }

    public LocationResponse getSharingResponse() {
        return getObject(SHARING_RESPONSE, LocationResponse.class);
    }

    /**
     * True once a configuration has been stored.
     */
    public boolean isDataValid() {
        return getSharingResponse() != null;
    }
}
