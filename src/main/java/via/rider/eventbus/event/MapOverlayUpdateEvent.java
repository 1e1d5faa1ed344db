package via.rider.eventbus.event;

/**
 * The map overlay shown or hidden when the ride view changes.
 */
public class MapOverlayUpdateEvent extends UpdateMapOverlayEvent {

    public MapOverlayUpdateEvent(boolean visible) {
        super(visible);
    }
}
