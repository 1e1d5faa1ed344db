package via.rider.frontend.booking.ride;

/**
 * Whether a proposal is booked at once or first waits for a driver to be found.
 */
public enum PendingProposal {
    IMMEDIATE,
    PENDING
}
