package via.rider.eventbus.event;

/**
 * What the map shows: nothing yet, the pickup and dropoff, or a proposal.
 */
public enum MapViewState {
    NONE, PU_DO, PROPOSAL
}
