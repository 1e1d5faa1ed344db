package via.rider.eventbus.event;

/**
 * Posted when the rider taps to request proposals again.
 */
public class RequestProposalsAgainClickEvent {
}
