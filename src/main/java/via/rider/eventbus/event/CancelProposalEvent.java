package via.rider.eventbus.event;

/**
 * Posted when the rider cancels the shown proposal.
 */
public class CancelProposalEvent {
}
