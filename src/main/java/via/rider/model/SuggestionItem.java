package via.rider.model;

/**
 * A row of the address suggestions: the address and the kind of row.
 */
public class SuggestionItem {

    private final AddressItem addressItem;
    private final int type;

    public SuggestionItem(AddressItem addressItem, int type) {
        this.addressItem = addressItem;
        this.type = type;
    }

    public AddressItem getAddressItem() {
        return addressItem;
    }

    /** One of the SuggestionType constants. */
    public int getType() {
        return type;
    }
}
