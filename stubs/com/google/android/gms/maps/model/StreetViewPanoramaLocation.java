/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.StreetViewPanoramaLocation:
 * where a Street View panorama stands, and its id.
 */
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {

    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(LatLng position, String panoId) {
        this.position = position;
        this.panoId = panoId;
    }
}
