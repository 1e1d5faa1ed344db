package via.rider.analytics.utils;

/**
 * Formats values the way the analytics events report them.
 */
public final class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    /** Flags are reported as "yes" or "no". */
    public static String booleanToString(boolean value) {
        return value ? "yes" : "no";
    }
}
