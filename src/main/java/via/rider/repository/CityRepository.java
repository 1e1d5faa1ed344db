package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.city.CityInfo;
import via.rider.infra.repository.BaseRepository;

/**
 * The city the rider is in; a city with EMPTY_CITY_ID while none is known.
 */
public class CityRepository extends BaseRepository {

    public static final Long EMPTY_CITY_ID = 0L;

    private static final String CITY_PREFS = "via.rider.repository.CITY_PREFS";
    private static final String CITY_INFO = "via.rider.repository.CITY_INFO";

    public CityRepository(Context context) {
        super(context, CITY_PREFS);
    }

    public CityInfo getCity() {
        CityInfo cityInfo = getObject(CITY_INFO, CityInfo.class);
        return cityInfo != null ? cityInfo : new CityInfo(EMPTY_CITY_ID, null, null);
    }

    /**
     * The city the server gives for the rider's place; the requests from now on carry its id.
     */
    public void save(CityInfo cityInfo) {
        saveObject(CITY_INFO, cityInfo);
    }
}
