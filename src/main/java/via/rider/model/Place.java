/*
 * An immutable search result pairing a place name with its LatLng; neither value is checked for
 * null.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place found by a search.
 */
public class Place {

    private final String name;
    private final LatLng location;

    public Place(String name, LatLng location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }
}
