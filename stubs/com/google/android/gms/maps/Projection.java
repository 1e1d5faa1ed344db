/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection: converts between screen
 * pixels and latitude/longitude with the Web Mercator projection of the map's camera and view size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    /**
     * Only the camera's target and zoom enter the conversions below, and its tilt and bearing are
     * ignored. The real Projection accounts for both, so with a tilted or rotated camera the
     * points and visible corners differ from the library's.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double[] center = GoogleMap.toWorld(camera.target, camera.zoom);
        return GoogleMap.fromWorld(center[0] + point.x - width / 2.0, center[1] + point.y - height / 2.0, camera.zoom);
    }

    /**
     * The corners of the map's view and the bounds that hold them.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight)
                .include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    public Point toScreenLocation(LatLng location) {
        double[] center = GoogleMap.toWorld(camera.target, camera.zoom);
        double[] world = GoogleMap.toWorld(location, camera.zoom);
        return new Point((int) Math.round(world[0] - center[0] + width / 2.0),
                (int) Math.round(world[1] - center[1] + height / 2.0));
    }
}
