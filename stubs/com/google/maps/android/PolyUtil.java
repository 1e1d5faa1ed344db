/*
 * Stand-in for android-maps-utils' com.google.maps.android.PolyUtil (served only as an AAR): whether a
 * point lies inside a polygon, with the polygon's edges taken as great circle arcs (geodesic) or as
 * straight lines in the Mercator projection (rhumb lines).
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {

    private PolyUtil() {
    }

    /**
     * Ray casting towards the south pole: the point is inside when its meridian meets an odd number of
     * edges south of it.
     * The polygon is closed whether or not its last point repeats the first.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        return containsLocation(point.latitude, point.longitude, polygon, geodesic);
    }

    public static boolean containsLocation(double latitude, double longitude, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size == 0) {
            return false;
        }
        double lat3 = Math.toRadians(latitude);
        double lng3 = Math.toRadians(longitude);
        LatLng prev = polygon.get(size - 1);
        double lat1 = Math.toRadians(prev.latitude);
        double lng1 = Math.toRadians(prev.longitude);
        int crossings = 0;
        for (LatLng next : polygon) {
            double dLng3 = wrapRadians(lng3 - lng1);
            // the point itself is a vertex: inside
            if (lat3 == lat1 && dLng3 == 0) {
                return true;
            }
            double lat2 = Math.toRadians(next.latitude);
            double lng2 = Math.toRadians(next.longitude);
            if (intersects(lat1, lat2, wrapRadians(lng2 - lng1), lat3, dLng3, geodesic)) {
                crossings++;
            }
            lat1 = lat2;
            lng1 = lng2;
        }
        return (crossings & 1) != 0;
    }

    /**
     * Whether the edge from (lat1, 0) to (lat2, lng2) meets the meridian of (lat3, lng3) south of that
     * point, longitudes taken relative to the edge's start.
     */
    private static boolean intersects(double lat1, double lat2, double lng2, double lat3, double lng3, boolean geodesic) {
        // the edge does not reach the point's meridian (half-open, so a vertex on it counts once)
        if ((lng3 >= 0 && lng3 >= lng2) || (lng3 < 0 && lng3 < lng2)) {
            return false;
        }
        // nothing lies south of the south pole
        if (lat3 <= -Math.PI / 2) {
            return false;
        }
        // an edge ending at a pole
        if (lat1 <= -Math.PI / 2 || lat2 <= -Math.PI / 2 || lat1 >= Math.PI / 2 || lat2 >= Math.PI / 2) {
            return false;
        }
        if (lng2 <= -Math.PI) {
            return false;
        }
        double linearLat = (lat1 * (lng2 - lng3) + lat2 * lng3) / lng2;
        // a northern edge bulges towards the pole: a point under the straight line is under the edge
        if (lat1 >= 0 && lat2 >= 0 && lat3 < linearLat) {
            return false;
        }
        // a southern edge bulges towards the pole: a point over the straight line is over the edge
        if (lat1 <= 0 && lat2 <= 0 && lat3 >= linearLat) {
            return true;
        }
        // the north pole is over every edge
        if (lat3 >= Math.PI / 2) {
            return true;
        }
        // the edge's latitude at the point's longitude, compared where the edge is a straight line:
        // tan(lat) for a great circle, Mercator y for a rhumb line
        return geodesic
                ? Math.tan(lat3) >= tanLatGreatCircle(lat1, lat2, lng2, lng3)
                : mercator(lat3) >= mercatorLatRhumb(lat1, lat2, lng2, lng3);
    }

    private static double tanLatGreatCircle(double lat1, double lat2, double lng2, double lng3) {
        return (Math.tan(lat1) * Math.sin(lng2 - lng3) + Math.tan(lat2) * Math.sin(lng3)) / Math.sin(lng2);
    }

    private static double mercatorLatRhumb(double lat1, double lat2, double lng2, double lng3) {
        return (mercator(lat1) * (lng2 - lng3) + mercator(lat2) * lng3) / lng2;
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
    }

    private static double wrapRadians(double x) {
        return x >= -Math.PI && x < Math.PI ? x : ((x + Math.PI) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) - Math.PI;
    }
}
