/*
 * Callback for a bounds change, given a required origin Waypoint and the southwest and northwest
 * corners, each possibly null.
 */
package via.rider.callbacks.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.Waypoint;

public interface BoundsListener {
    void onBoundsChanged(@NonNull final Waypoint origin, @Nullable final LatLng southwest, @Nullable final LatLng northwest);
}
