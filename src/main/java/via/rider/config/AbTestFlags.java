package via.rider.config;

/**
 * Whether A/B tests run in this build.
 */
public final class AbTestFlags {

    private AbTestFlags() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
