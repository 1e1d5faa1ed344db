package via.rider.eventbus.event;

/**
 * Posted when the ride being set up is cleared.
 */
public class ClearRideEvent {
}
