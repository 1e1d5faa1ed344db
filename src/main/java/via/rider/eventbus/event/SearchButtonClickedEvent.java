package via.rider.eventbus.event;

/**
 * Posted (sticky) when the search button is tapped.
 */
public class SearchButtonClickedEvent {
}
