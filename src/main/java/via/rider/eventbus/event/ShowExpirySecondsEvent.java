package via.rider.eventbus.event;

/**
 * Posted to show the seconds left before the proposal expires.
 */
public class ShowExpirySecondsEvent {
}
