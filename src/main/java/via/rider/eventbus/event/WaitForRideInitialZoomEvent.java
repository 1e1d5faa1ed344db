package via.rider.eventbus.event;

/**
 * Posted for the first zoom of the map while waiting for the ride.
 */
public class WaitForRideInitialZoomEvent {
}
