package via.rider.eventbus.event;

/**
 * Posted when the rider is logged out.
 */
public class LogoutEvent {
}
