package via.rider.eventbus.event;

/**
 * Posted to update the state of the book ride button.
 */
public class UpdateBookRideButtonEvent {

    private final State state;

    public UpdateBookRideButtonEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {
        ENABLED, DISABLED
    }
}
