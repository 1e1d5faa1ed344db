package via.rider.config;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.ConfigurationResponse2;

/**
 * How this build of the app is set up: its key and the features it has on or off.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** The app's key; seasonal themes are stored under it. */
    public static String getAppKey() {
        return "Rider";
    }

    /** A feature that this build has on or off. */
    public static final class Flag {

        private final boolean enabled;

        Flag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The side menu is locked while a ride is under way. */
    public static final Flag LOCK_DRAWER_IN_RIDE = new Flag(false);

    public static final Login login = new Login();

    public static final TrackingFlags trackingFlags = new TrackingFlags();

    /**
     * How riders can log in. This build offers web login through every web login integration that
     * the city's server configures (the login page is then the integration's web page), else the
     * app's own login page; a build for one organisation's web login sets it up with
     * {@link #setWebLogin}.
     */
    public static final class Login {

        private boolean webLoginEnabled = true;
        /** Null: every web login integration the city's server configures. */
        private List<String> enabledIntegrations;

        private Login() {
        }

        /** The names of the web login integrations this app offers, first preferred. */
        public List<String> getEnabledIntegrations() {
            if (enabledIntegrations != null) {
                return enabledIntegrations;
            }
            List<String> offered = new ArrayList<>();
            ConfigurationResponse2 configuration = ViaRiderApplication.getInstance().getConfigurationRepository().getConfiguration();
            if (configuration != null && configuration.getIntegrations() != null) {
                for (String name : configuration.getIntegrations().keySet()) {
                    // Google sign-in is a button of the app's own login page, not a web login
                    if (!"IDM_GOOGLE".equals(name)) {
                        offered.add(name);
                    }
                }
            }
            return offered;
        }

        /** True when the login page is the integration's web page instead of the app's own. */
        public boolean isWebLoginEnabled() {
            return webLoginEnabled && !getEnabledIntegrations().isEmpty();
        }

        /** enabledIntegrations null: every web login integration the city's server configures. */
        public void setWebLogin(boolean webLoginEnabled, List<String> enabledIntegrations) {
            this.webLoginEnabled = webLoginEnabled;
            this.enabledIntegrations = enabledIntegrations;
        }
    }

    /** The tracking services this app reports to. */
    public static final class TrackingFlags {

        private TrackingFlags() {
        }

        public boolean isAppsFlyerEnabled() {
            return Analytics.isAppsFlyerEnabled();
        }

        public boolean isLeanplumEnabled() {
            return Analytics.isLeanplumEnabled();
        }
    }

    public static final class Analytics {

        private Analytics() {
        }

        /** AppsFlyer (a stand-in here) hears of each rider who signs in or up. */
        public static boolean isAppsFlyerEnabled() {
            return true;
        }

        /** Leanplum (a stand-in here) gives the A/B variables, loaded at start. */
        public static boolean isLeanplumEnabled() {
            return true;
        }
    }

    public static final class AbTestFlags {

        private AbTestFlags() {
        }

        /** The rider's profile and payment method are shown under the proposals. */
        public static boolean isProfilePaymentEnabled() {
            return false;
        }

        /** Proposal rows show an arrow: a second tap on the picked row books it. */
        public static boolean isProposalArrowEnabled() {
            return true;
        }
    }

    public static final class Branding {

        private Branding() {
        }

        public static boolean showBottomImage() {
            return true;
        }
    }

    /** The login screen's bottom layout follows the soft keyboard. */
    public static final class Feature {

        private Feature() {
        }

        public static boolean isEnabled() {
            return true;
        }
    }

    /** The map screen shows its extra buttons. */
    public static final class Features {

        private Features() {
        }

        public static boolean isEnabled() {
            return false;
        }
    }

    public static final class Kiosk {

        private Kiosk() {
        }

        public static boolean isEnabled() {
            return AppMode.Kiosk.isEnabled();
        }

        public static boolean isKiosk() {
            return AppMode.Kiosk.isEnabled();
        }
    }

    /** Leanplum variables are loaded at start. */
    public static final class Leanplum {

        private Leanplum() {
        }

        public static boolean isEnabled() {
            return Analytics.isLeanplumEnabled();
        }
    }

    public static final class LeanplumFeature {

        private LeanplumFeature() {
        }

        public static boolean isEnabled() {
            return Analytics.isLeanplumEnabled();
        }
    }

    public static final class MapConfig {

        private MapConfig() {
        }

        /** Width, in pixels, of the service area borders. */
        public static float getBorderWidth() {
            return 3f;
        }

        /** The camera fits every service area, not only the nearest one. */
        public static boolean shouldFitAllServiceAreas() {
            return false;
        }
    }

    public static final class Profile {

        private Profile() {
        }

        /** The profile is synced with the server after sign-up. */
        public static boolean isSyncEnabled() {
            return false;
        }
    }

    public static final class Search {

        private Search() {
        }

        public static boolean isAutoOpenSearchBarEnabled() {
            return false;
        }
    }
}
