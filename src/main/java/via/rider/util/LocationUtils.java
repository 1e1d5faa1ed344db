package via.rider.util;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import via.rider.frontend.booking.area.PaymentMethodMap;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.ride.RideSupplier;

/**
 * Conversions between the location types of the platform, the maps library and the server, and
 * geometry on service areas.
 */
public final class LocationUtils {

    /** Directions of the ring of points around a centre: every 45 degrees. */
    private static final int RING_DIRECTIONS = 8;

    private LocationUtils() {
    }

    public static LatLng toLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(Location2 location) {
        return location == null ? null : convert(location.getLatlng());
    }

    public static LatLng convert(GeoPoint point) {
        return point == null || point.getLat() == null || point.getLng() == null ? null : new LatLng(point.getLat(), point.getLng());
    }

    public static GeoPoint fromLatLng(LatLng latLng) {
        return latLng == null ? null : new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public static GeoPoint toGeoPoint(Location location) {
        return location == null ? null : new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public static Location toLocation(LatLng latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static double toDistance(double meters) {
        return meters;
    }

    /**
     * The point half way from one point to another.
     */
    public static LatLng getPointTowards(LatLng from, LatLng to) {
        double distance = SphericalUtil.computeDistanceBetween(from, to);
        return SphericalUtil.computeOffset(from, distance / 2, SphericalUtil.computeHeading(from, to));
    }

    /**
     * Points at the given distance (meters) around a centre, every 45 degrees from north.
     */
    public static List<LatLng> getSurroundingPoints(LatLng center, double distance) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < RING_DIRECTIONS; i++) {
            points.add(SphericalUtil.computeOffset(center, distance, i * 360.0 / RING_DIRECTIONS));
        }
        return points;
    }

    /**
     * True when the point lies in at least one of the areas.
     */
    public static boolean isInPolygons(Collection<PaymentMethodMap> polygons, LatLng point) {
        if (polygons == null || point == null) {
            return false;
        }
        for (PaymentMethodMap polygon : polygons) {
            List<LatLng> outline = polygon.getGoogleTypLatLngList();
            if (outline != null && !outline.isEmpty() && PolyUtil.containsLocation(point, outline, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the point lies in an area the supplier serves.
     */
    public static boolean isSupportedBy(LatLng point, Collection<PaymentMethodMap> polygons, RideSupplier supplier) {
        if (polygons == null || point == null) {
            return false;
        }
        for (PaymentMethodMap polygon : polygons) {
            List<RideSupplier> suppliers = polygon.getSupportedRideSuppliers();
            boolean served = suppliers == null || suppliers.isEmpty() || suppliers.contains(supplier);
            if (served && isInPolygons(java.util.Collections.singletonList(polygon), point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the suppliers serves the point.
     */
    public static boolean isSupportedByAny(LatLng point, Collection<PaymentMethodMap> polygons, RideSupplier... suppliers) {
        if (suppliers == null) {
            return false;
        }
        for (RideSupplier supplier : suppliers) {
            if (isSupportedBy(point, polygons, supplier)) {
                return true;
            }
        }
        return false;
    }
}
