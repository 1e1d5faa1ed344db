package via.rider.managers;

/**
 * Settings of the app that hold for one run.
 */
public final class AppRuntimeConfig {

    private AppRuntimeConfig() {
    }

    public static final class Flags {

        private Flags() {
        }

        public static boolean isEnabled() {
            return false;
        }
    }
}
