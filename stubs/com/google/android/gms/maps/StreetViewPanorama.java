/*
 * Stand-in for Google Play services' com.google.android.gms.maps.StreetViewPanorama (Street View
 * imagery is a service these machines can't reach): it shows no imagery but keeps the place it was
 * moved to, as the panorama's location.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {

    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        location = position == null ? null : new StreetViewPanoramaLocation(position,
                String.format(java.util.Locale.US, "%.6f,%.6f", position.latitude, position.longitude));
    }

    /** The panorama on show, or null before it was moved anywhere. */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }
}
