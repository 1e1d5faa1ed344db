package via.rider.eventbus.event;

/**
 * Posted (sticky) when the time to accept a proposal has run out.
 */
public class ProposalTimerFinishedEvent {
}
