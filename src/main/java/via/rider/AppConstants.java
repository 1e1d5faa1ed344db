package via.rider;

/**
 * Distances the map screen uses.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** Meters the dropoff must move before it counts as changed. */
    public static final Integer DROPOFF_CHANGE_DISTANCE = 30;
    /** Meters around a favorite within which it is suggested. */
    public static final Integer FAVORITE_SUGGESTION_RADIUS = 100;
}
