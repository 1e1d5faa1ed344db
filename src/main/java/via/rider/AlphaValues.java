package via.rider;

/**
 * Alpha values of the views, and the default values of the A/B variables.
 */
public final class AlphaValues {

    private AlphaValues() {
    }

    /** Alpha of an enabled control. */
    public static final float enabledAlpha = 1f;
    /** Alpha of a disabled control. */
    public static final float DISABLED = 0.5f;
    /** Alpha at the start and at the end of a fade-in. */
    public static final float FADE_START = 0f;
    public static final float FADE_END = 1f;

    /** Battery level, in percent, below which the battery efficient mode is offered. */
    public static final Integer BATTERY_EFFICIENT_MODE_THRESHOLD = 20;
    /** Seconds after which the ride drawer collapses by itself. */
    public static final Integer DRAWER_AUTO_COLLAPSE_TIME_IN_SEC = 5;
    public static final Integer DRAWER_AUTO_COLLAPSE_TIME_SEC = DRAWER_AUTO_COLLAPSE_TIME_IN_SEC;
    /** Kiosk timings, in seconds. */
    public static final Integer KIOSK_INACTIVITY_TIMEOUT_DURATION = 60;
    public static final Integer KIOSK_AFTER_BOOKING_TIMEOUT_DURATION = 30;
    public static final Integer KIOSK_COUNTDOWN_DURATION_AFTER_INACTIVITY = 10;
    public static final Integer KIOSK_COUNTDOWN_DURATION_AFTER_BOOKING = 10;
    /** Meters within which two suggested addresses count as one. */
    public static final Integer SUGGESTION_DEDUP_DISTANCE = 50;
}
