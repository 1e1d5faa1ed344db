/*
 * Callback handed a RiderFeature together with a MenuItem in onRouteLoaded.
 */
package via.rider.callbacks;

import via.rider.model.RiderFeature;
import via.rider.frontend.entity.config.menu.MenuItem;

public interface RouteLoadCallback {
    void onRouteLoaded(RiderFeature riderFeature, MenuItem menuItem);
}
