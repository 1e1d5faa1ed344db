package via.rider.controllers.routetask;

import com.google.android.gms.maps.model.LatLng;

/**
 * What a route task asks of its caller while it works a route out.
 */
public interface RouteTaskCallbacks {

    /**
     * Gives the route task the point it routes to, as it is when asked.
     */
    interface LocationSupplier {
        LatLng getLocation();
    }
}
