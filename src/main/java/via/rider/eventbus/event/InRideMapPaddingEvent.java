package via.rider.eventbus.event;

/**
 * Posted when the in-ride view changes the map padding it needs.
 */
public class InRideMapPaddingEvent {
}
