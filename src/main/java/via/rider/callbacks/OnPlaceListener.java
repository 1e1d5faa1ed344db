/*
 * Callback receiving a Place, and implementations must accept a null place.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.model.Place;

public interface OnPlaceListener {
    void onPlace(@Nullable final Place place);
}
