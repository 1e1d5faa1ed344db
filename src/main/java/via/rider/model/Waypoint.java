package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point the route passes through.
 */
public class Waypoint {

    private final LatLng location;

    public Waypoint(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
