package via.rider.eventbus.event;

/**
 * Posted when the rider taps to try booking again.
 */
public class TryBookingAgainEvent {
}
