package via.rider.callbacks;

import com.google.android.gms.maps.model.LatLng;

/**
 * Told a location found for an address.
 */
public interface LatLngCallback {

    /** The location found, or null when there is none. */
    void onResult(LatLng latLng);
}
