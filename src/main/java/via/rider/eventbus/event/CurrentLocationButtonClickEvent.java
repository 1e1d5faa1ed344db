package via.rider.eventbus.event;

/**
 * Posted when the current-location button is tapped.
 */
public class CurrentLocationButtonClickEvent {
}
