package via.rider.eventbus.event;

/**
 * Where the proposal stands: pickup and dropoff being set, or booked.
 */
public enum ProposalStatus {
    PU_DO, BOOKED
}
