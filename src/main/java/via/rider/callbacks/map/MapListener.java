/*
 * Map event callbacks: the map is ready, the camera moved to a non-null CameraPosition, or the
 * route was updated with a Profile.
 */
package via.rider.callbacks.map;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.Profile;

public interface MapListener {
    void onMapReady2();
    void onCameraMoved2(@NonNull final CameraPosition position);
    void onRouteUpdated(Profile profile);
}
