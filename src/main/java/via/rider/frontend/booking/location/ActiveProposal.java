package via.rider.frontend.booking.location;

/**
 * Which end of the ride a choice of locations is for.
 */
public enum ActiveProposal {
    PICKUP,
    DROPOFF
}
