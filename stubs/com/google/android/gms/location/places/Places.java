/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Places: the name of the
 * places service a GoogleApiClient connects to.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Object> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final Api<Object> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
