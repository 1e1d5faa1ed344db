package via.rider.eventbus.event;

/**
 * Posted when the navigation drawer has closed.
 */
public class NavigationDrawerClosedEvent {
}
