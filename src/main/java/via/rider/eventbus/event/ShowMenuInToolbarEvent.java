package via.rider.eventbus.event;

/**
 * Posted to show or hide the menu in the toolbar.
 */
public class ShowMenuInToolbarEvent {

    private final boolean show;

    public ShowMenuInToolbarEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
