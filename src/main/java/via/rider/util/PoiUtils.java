package via.rider.util;

import via.rider.repository.entities.PoiEntity;

public final class PoiUtils {

    private PoiUtils() {
    }

    /**
     * True for a transit stop of the given POI type (e.g. "public_transit_timetable").
     */
    public static boolean isPublicTransit(PoiEntity poi, String type) {
        return poi != null && type != null && type.equals(poi.getType());
    }
}
