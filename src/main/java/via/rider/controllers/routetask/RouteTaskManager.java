package via.rider.controllers.routetask;

/**
 * Runs the map's route tasks.
 */
public class RouteTaskManager {

    public static class Task {

        /**
         * Told when the route of a task was updated.
         */
        public interface Callback {
            void onRouteUpdated();
        }
    }
}
