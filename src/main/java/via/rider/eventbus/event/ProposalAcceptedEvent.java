package via.rider.eventbus.event;

/**
 * Posted when the number of accepted (prescheduled) rides changes, with the new number: the
 * upcoming journeys' count, which the map's badge follows.
 */
public class ProposalAcceptedEvent extends NextJourneysCountChangeEvent {

    public ProposalAcceptedEvent(int count) {
        super(count);
    }
}
