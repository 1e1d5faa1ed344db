package via.rider.frontend.booking.ride;

/**
 * How a ride's pickup time is shown: as an ETA or as a time window.
 */
public enum TimeDisplayType {
    PICKUP_ETA,
    PICKUP_WINDOW
}
