package via.rider.model;

/**
 * A suggestion shown on the map screen: its kind (a SuggestionType constant) and address.
 */
public class Suggestion {

    private final int type;
    private final SuggestionAddress address;

    public Suggestion(int type, SuggestionAddress address) {
        this.type = type;
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public SuggestionAddress getAddress() {
        return address;
    }
}
