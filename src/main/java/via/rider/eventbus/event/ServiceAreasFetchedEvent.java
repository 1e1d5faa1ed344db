package via.rider.eventbus.event;

/**
 * Posted once the service areas have been fetched.
 */
public class ServiceAreasFetchedEvent {
}
