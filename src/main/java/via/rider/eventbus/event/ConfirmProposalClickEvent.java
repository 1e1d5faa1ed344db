package via.rider.eventbus.event;

/**
 * Posted when the rider taps to confirm the proposal.
 */
public class ConfirmProposalClickEvent {
}
