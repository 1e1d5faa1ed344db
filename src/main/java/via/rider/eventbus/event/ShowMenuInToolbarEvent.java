package via.rider.eventbus.event;

/**
 * Posted to show or hide the menu in the toolbar.
 */
public class ShowMenuInToolbarEvent {

    private final boolean visible;

    public ShowMenuInToolbarEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
