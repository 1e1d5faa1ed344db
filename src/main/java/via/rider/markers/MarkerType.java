/*
 * Constants for the map markers, each an alias of the SeasonalIcon constant of the same name. The
 * private constructor keeps the class from being instantiated.
 */
package via.rider.markers;

import via.rider.theme.SeasonalIcon;

/**
 * The map markers, by the seasonal icon that can replace each.
 */
public final class MarkerType {

    private MarkerType() {
    }

    /**
     * Each constant is the very same SeasonalIcon object, so comparing a marker with its
     * SeasonalIcon value by == or equals matches.
     */
    public static final SeasonalIcon PICKUP_MARKER = SeasonalIcon.PICKUP_MARKER;
    public static final SeasonalIcon ORIGIN_PIN = SeasonalIcon.ORIGIN_PIN;
    public static final SeasonalIcon DROPOFF_MARKER = SeasonalIcon.DROPOFF_MARKER;
    public static final SeasonalIcon VIA_EXPRESS_MARKER = SeasonalIcon.VIA_EXPRESS_MARKER;
    public static final SeasonalIcon VIA_EXPRESS_DROPOFF_MARKER = SeasonalIcon.VIA_EXPRESS_DROPOFF_MARKER;
    public static final SeasonalIcon SHARED_TAXI_MARKER = SeasonalIcon.SHARED_TAXI_MARKER;
    public static final SeasonalIcon MARKER_ORIGIN_TAXI = SeasonalIcon.MARKER_ORIGIN_TAXI;
    public static final SeasonalIcon PUBLIC_TRANSPORT_MARKER = SeasonalIcon.PUBLIC_TRANSPORT_MARKER;
}
