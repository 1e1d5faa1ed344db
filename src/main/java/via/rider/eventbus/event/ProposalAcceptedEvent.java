package via.rider.eventbus.event;

/**
 * Posted when the number of accepted (prescheduled) rides changes, with the new number.
 */
public class ProposalAcceptedEvent {

    private final int count;

    public ProposalAcceptedEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
