package via.rider.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.response.Poi;
import via.rider.frontend.response.PoiListResponse;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.PoiEntity;

/**
 * The points of interest of the rider's city, as the server last sent them. A new list replaces
 * the stored one and is then posted on the event bus for the screens that show POIs.
 */
public class PoiRepository {

    /** The POI types the app shows: transit stops with a timetable. */
    private static final List<String> AVAILABLE_POI_TYPES = Collections.singletonList("public_transit_timetable");

    private final PoiDao mPoiDao;

    public PoiRepository() {
        mPoiDao = ViaRiderDatabaseManager.getInstance().getDatabase().getPoiDao();
    }

    public List<String> getAvailablePoiTypes() {
        return AVAILABLE_POI_TYPES;
    }

    public List<PoiEntity> getMapPoiList() {
        return mPoiDao.getAll();
    }

    public void onGetPoiResponse(PoiListResponse response) {
        List<PoiEntity> entities = new ArrayList<>();
        if (response.getPois() != null) {
            for (Poi poi : response.getPois()) {
                GeoPoint location = poi.getLocation();
                if (location != null && location.getLat() != null && location.getLng() != null) {
                    entities.add(new PoiEntity(poi.getId(), poi.getName(), poi.getType(), location.getLat(), location.getLng()));
                }
            }
        }
        ViaRiderDatabaseManager.getInstance().getDatabase().runInTransaction(() -> {
            mPoiDao.deleteAll();
            mPoiDao.insertAll(entities);
        });
        ViaRiderApplication.getInstance().getEventBus().post(response);
    }
}
