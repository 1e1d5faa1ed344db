package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;

/**
 * When the list of places that may be picked by hand can't be fetched, the tapped point is taken
 * as the dropoff as it is, without a name.
 */
class ManualSelectionErrorListener implements ErrorListener {
    final MapActivity activity;
    final LatLng latLng;

    ManualSelectionErrorListener(MapActivity activity, LatLng latLng) {
        this.activity = activity;
        this.latLng = latLng;
    }

    @Override
    public void onErrorResponse(APIError error) {
        MapActivity.logger2.debug("manual selection whitelist failed: " + error.getMessage());
        activity.showDropoffAnimation(latLng, null);
    }
}
