package via.rider.eventbus.event;

/**
 * Posted when accepting a proposal failed.
 */
public class AcceptProposalFailedEvent {
}
