package via.rider.eventbus.event;

/**
 * Posted when the dropoff marker is tapped.
 */
public class DropoffMarkerClickEvent {
}
