package via.rider.frontend.booking.ride;

/**
 * State of the rider's ride as the heartbeat reports it, from the driver search to the end of the
 * ride.
 */
public enum PendingRideStatus {
    SEARCHING_FOR_DRIVER,
    NO_AVAILABLE_DRIVER,
    ACCEPTED,
    BOARDED,
    COMPLETED,
    CANCELLED,
    NO_SHOW,
    REASSIGN,
    PICKUP_MISSED
}
