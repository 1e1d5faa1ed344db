package via.rider.controllers.routetask;

import android.location.Location;

/**
 * The walking path between the rider and the pickup, and those told when it must be redrawn.
 */
public class WalkingPathController {

    /**
     * Told of each new location of the rider while the path is shown.
     */
    public interface LocationListener {
        void onLocationUpdate(Location location);
    }

    public static class UpdateHandler {

        /**
         * Told when the path was redrawn.
         */
        public interface Callback {
            void onPathUpdated();
        }
    }
}
