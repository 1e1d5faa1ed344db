package via.rider.model;

/**
 * The rider profile a route is booked under.
 */
public enum Profile {
    PERSONAL, BUSINESS
}
