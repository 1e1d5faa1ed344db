package via.rider.controllers.routetask;

/**
 * A route the map is working out, and what it tells those waiting for it.
 */
public class RouteTask {

    public static class Listeners {

        /**
         * Told when the route starts being worked out.
         */
        public interface RouteStartListener {
            void onRouteStarted();
        }
    }
}
