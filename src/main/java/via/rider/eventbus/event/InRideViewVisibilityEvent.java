package via.rider.eventbus.event;

/**
 * Posted when the in-ride view is shown or hidden.
 */
public class InRideViewVisibilityEvent {

    private final boolean visible;

    public InRideViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
