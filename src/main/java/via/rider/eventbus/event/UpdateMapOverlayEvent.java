package via.rider.eventbus.event;

/**
 * Posted to show or hide the dark overlay over the map.
 */
public class UpdateMapOverlayEvent {

    private final boolean visible;

    public UpdateMapOverlayEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
