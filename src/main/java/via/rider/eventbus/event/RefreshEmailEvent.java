package via.rider.eventbus.event;

/**
 * Posted to refresh the rider's email verification state.
 */
public class RefreshEmailEvent {
}
