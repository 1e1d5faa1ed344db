package via.rider.eventbus.event;

/**
 * Posted when the navigation drawer has opened.
 */
public class NavigationDrawerOpenedEvent {
}
