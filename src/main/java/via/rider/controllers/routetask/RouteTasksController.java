package via.rider.controllers.routetask;

import android.view.View;

/**
 * Drives the list of route tasks shown over the map.
 */
public class RouteTasksController {

    private final View routeTasksView;

    public RouteTasksController(View routeTasksView) {
        this.routeTasksView = routeTasksView;
    }

    public boolean isRouteTasksShown() {
        return routeTasksView.getVisibility() == View.VISIBLE;
    }
}
