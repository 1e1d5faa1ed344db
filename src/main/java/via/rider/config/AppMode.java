/*
 * Reports whether the app runs in kiosk mode, taken directly from the build's kiosk feature
 * setting.
 */
package via.rider.config;

import via.rider.managers.BuildFeatures;

/**
 * The mode the app runs in.
 */
public final class AppMode {

    private AppMode() {
    }

    public static final class Kiosk {

        private Kiosk() {
        }

        public static boolean isEnabled() {
            return BuildFeatures.Kiosk.isEnabled();
        }
    }
}
