package via.rider.controllers.routetask;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import via.rider.ViaRiderApplication;

/**
 * Base of the controllers that draw on the Google map: holds the screen and the map they work on,
 * and posts their events on the application's event bus.
 */
public abstract class BaseMapController {

    protected final Activity activity;
    protected GoogleMap map;

    public BaseMapController(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * The point the camera looks at, or null while there is no map.
     */
    @Nullable
    public LatLng getCurrentLatLng() {
        return map != null && map.getCameraPosition() != null ? map.getCameraPosition().target : null;
    }

    protected void postEvent(Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }
}
