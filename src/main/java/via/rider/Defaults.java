package via.rider;

/**
 * Default values of the A/B variables that the map screen reads.
 */
public final class Defaults {

    private Defaults() {
    }

    public static final Integer BATTERY_EFFICIENT_MODE_THRESHOLD = AlphaValues.BATTERY_EFFICIENT_MODE_THRESHOLD;
}
