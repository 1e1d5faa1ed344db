package via.rider.eventbus.event;

/**
 * Posted when the rider asks for proposals.
 */
public class ProposalsRequestedEvent {
}
