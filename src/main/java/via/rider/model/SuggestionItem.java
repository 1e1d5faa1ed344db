package via.rider.model;

import android.location.Address;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A row of the address suggestions: a header, or an address (a favorite, a search result or one
 * from the history) with the kind of row it is.
 */
public class SuggestionItem {

    private final AddressItem addressItem;
    private final int type;
    private final String placeId;

    public SuggestionItem(AddressItem addressItem, int type) {
        this(addressItem, type, null);
    }

    private SuggestionItem(AddressItem addressItem, int type, String placeId) {
        this.addressItem = addressItem;
        this.type = type;
        this.placeId = placeId;
    }

    /** A header row, of one of the SuggestionType header kinds. */
    public SuggestionItem(int headerType) {
        this(null, headerType, null);
    }

    /** One of the rider's favorites. */
    public SuggestionItem(AddressItem favorite) {
        this(favorite, SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT, null);
    }

    /** An address the rider picked before. */
    public SuggestionItem(FavoriteAddress history) {
        this(new AddressItem(history.getName(), history.getAddress(), history.getShortAddress(),
                new GeoPoint(history.getLatitude(), history.getLongitude()), Integer.MIN_VALUE, 0),
                SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT, null);
    }

    /**
     * A search result. A prediction comes with the id of its place and without coordinates, which
     * are looked up when it is picked.
     */
    public SuggestionItem(Address address, String placeId) {
        this(new AddressItem(address.getFeatureName(), address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null,
                address.getThoroughfare(),
                address.hasLatitude() && address.hasLongitude() ? new GeoPoint(address.getLatitude(), address.getLongitude()) : null,
                Integer.MIN_VALUE, 0),
                SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT, placeId);
    }

    /** The address of the row; none for a header. */
    public AddressItem getAddressItem() {
        return addressItem;
    }

    /** One of the SuggestionType constants. */
    public int getType() {
        return type;
    }

    /** The place id of a prediction whose coordinates are still to be looked up, or null. */
    public String getPlaceId() {
        return placeId;
    }
}
