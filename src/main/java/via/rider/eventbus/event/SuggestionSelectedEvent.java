package via.rider.eventbus.event;

import via.rider.model.Suggestion;

/**
 * Posted when the rider picks a suggestion, with its position in the list.
 */
public class SuggestionSelectedEvent {

    private final Suggestion suggestion;
    private final int position;

    public SuggestionSelectedEvent(Suggestion suggestion, int position) {
        this.suggestion = suggestion;
        this.position = position;
    }

    public Suggestion getSuggestion() {
        return suggestion;
    }

    public int getPosition() {
        return position;
    }
}
