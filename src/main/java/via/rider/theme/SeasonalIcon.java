package via.rider.theme;

/**
 * The map marker icons a seasonal theme can replace; a theme names its images by these constants.
 */
public enum SeasonalIcon {
    PICKUP_MARKER,
    ORIGIN_PIN,
    DROPOFF_MARKER,
    VIA_EXPRESS_MARKER,
    VIA_EXPRESS_DROPOFF_MARKER,
    SHARED_TAXI_MARKER,
    MARKER_ORIGIN_TAXI,
    PUBLIC_TRANSPORT_MARKER
}
