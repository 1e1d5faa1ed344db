package via.rider.eventbus.event;

/**
 * Posted to update the state of the map markers.
 */
public class UpdateMarkersStateEvent {
}
