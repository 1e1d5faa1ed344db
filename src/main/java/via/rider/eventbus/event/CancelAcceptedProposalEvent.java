package via.rider.eventbus.event;

/**
 * Posted when the rider cancels an accepted proposal.
 */
public class CancelAcceptedProposalEvent {
}
