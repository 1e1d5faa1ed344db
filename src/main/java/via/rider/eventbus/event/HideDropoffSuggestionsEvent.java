package via.rider.eventbus.event;

/**
 * Posted to hide the dropoff suggestions.
 */
public class HideDropoffSuggestionsEvent {
}
