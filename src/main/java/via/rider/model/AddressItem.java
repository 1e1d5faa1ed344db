package via.rider.model;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * An address in the search results, at its point on the map.
 */
public class AddressItem extends SuggestedAddress {

    private final GeoPoint geoPoint;
    private final int favoriteId;

    public AddressItem(String name, String address, String shortAddress, GeoPoint geoPoint, int favoriteId, int bookingStep) {
        super(name, address, shortAddress, geoPoint != null ? geoPoint.getLat() : 0, geoPoint != null ? geoPoint.getLng() : 0, bookingStep);
        this.geoPoint = geoPoint;
        this.favoriteId = favoriteId;
    }

    /** Where the address is; null until the place of a prediction has been looked up. */
    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    /** The id of the favorite this address is, or Integer.MIN_VALUE for none. */
    public int getFavoriteId() {
        return favoriteId;
    }
}
