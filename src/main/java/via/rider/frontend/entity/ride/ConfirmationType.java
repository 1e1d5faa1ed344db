package via.rider.frontend.entity.ride;

/**
 * How the server confirmed a booking of a series.
 */
public enum ConfirmationType {
    RESERVED,
    CONFIRMED,
    PENDING
}
