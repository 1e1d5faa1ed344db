package via.rider.eventbus.event;

/**
 * Posted to update the book ride button for where the proposal stands.
 */
public class UpdateBookRideButtonEvent {

    private final ProposalStatus state;

    public UpdateBookRideButtonEvent(ProposalStatus state) {
        this.state = state;
    }

    public ProposalStatus getState() {
        return state;
    }
}
