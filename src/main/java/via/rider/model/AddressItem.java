package via.rider.model;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * An address in the search results, at its point on the map.
 */
public class AddressItem extends SuggestedAddress {

    private final GeoPoint geoPoint;
    private final int favoriteId;

    public AddressItem(String name, String address, String shortAddress, GeoPoint geoPoint, int favoriteId, int bookingStep) {
        super(name, address, shortAddress, geoPoint.getLat(), geoPoint.getLng(), bookingStep);
        this.geoPoint = geoPoint;
        this.favoriteId = favoriteId;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    /** The id of the favorite this address is, or Integer.MIN_VALUE for none. */
    public int getFavoriteId() {
        return favoriteId;
    }
}
