package via.rider.config.flags;

/**
 * Whether rider profiles (personal, business) are offered in this build.
 */
public final class RiderProfileFlag {

    private RiderProfileFlag() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
