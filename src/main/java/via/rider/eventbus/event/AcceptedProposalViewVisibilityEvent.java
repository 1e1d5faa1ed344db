package via.rider.eventbus.event;

/**
 * Posted when the accepted proposal view is shown or hidden.
 */
public class AcceptedProposalViewVisibilityEvent {

    private final boolean visible;

    public AcceptedProposalViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
