package via.rider.eventbus.event;

/**
 * Posted to center the map on the rider's current location.
 */
public class CenterOnCurrentLocationEvent {
}
