/*
 * Caches one PassengerTypesResponse per city, under a key made by appending the city id to
 * PLUS_ONE_TYPES.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The passenger types (+1 concessions) of each city, as the server last sent them.
 */
public class PlusOneTypeRepository extends BaseRepository {

    private static final String PLUS_ONE_TYPE_PREFS = "via.rider.repository.PLUS_ONE_TYPE_PREFS";
    private static final String PLUS_ONE_TYPES = "via.rider.repository.PLUS_ONE_TYPES_";

    public PlusOneTypeRepository(Context context) {
        super(context, PLUS_ONE_TYPE_PREFS);
    }

    public void savePlusOneTypes(Long cityId, PassengerTypesResponse response) {
        // Concatenation makes the id the key suffix: city 42 goes under PLUS_ONE_TYPES followed by
        // 42, and a null id gives the suffix null.
        saveObject(PLUS_ONE_TYPES + cityId, response);
    }

    public PassengerTypesResponse getPlusOneTypes(Long cityId) {
        return getObject(PLUS_ONE_TYPES + cityId, PassengerTypesResponse.class);
    }
}
