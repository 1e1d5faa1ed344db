package via.rider.config;

/**
 * Whether the entries under A/B test (the side menu's billing entry) are on in this build: they
 * are.
 */
public final class AbTestFlags {

    private AbTestFlags() {
    }

    public static boolean isEnabled() {
        return true;
    }
}
