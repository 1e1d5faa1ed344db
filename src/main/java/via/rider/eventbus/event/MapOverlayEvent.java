package via.rider.eventbus.event;

/**
 * The map overlay shown or hidden by the map screen itself.
 */
public class MapOverlayEvent extends UpdateMapOverlayEvent {

    public MapOverlayEvent(boolean visible) {
        super(visible);
    }
}
