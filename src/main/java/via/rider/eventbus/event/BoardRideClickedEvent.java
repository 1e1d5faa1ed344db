package via.rider.eventbus.event;

/**
 * Posted when the rider taps to board the ride.
 */
public class BoardRideClickedEvent {
}
