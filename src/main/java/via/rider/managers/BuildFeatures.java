package via.rider.managers;

/**
 * Features built into this app.
 */
public final class BuildFeatures {

    private BuildFeatures() {
    }

    /** The kiosk mode (a shared device that books for walk-in riders). */
    public static final class Kiosk {

        private Kiosk() {
        }

        public static boolean isEnabled() {
            return false;
        }
    }

    /** The button that centers the map on the rider. */
    public static final class LocationButton {

        private LocationButton() {
        }

        public static boolean isEnabled() {
            return true;
        }
    }
}
