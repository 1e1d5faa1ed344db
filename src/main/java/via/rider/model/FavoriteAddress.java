/*
 * An immutable, serializable address: a display name, the full and short address text, and its
 * coordinates. Being serializable lets it travel inside a Favorite when that is handed back as a
 * result.
 */
package via.rider.model;

import java.io.Serializable;

/**
 * An address with a name and its location, as the rider saved or picked it.
 */
public class FavoriteAddress implements Serializable {

    private final String name;
    private final String address;
    /**
     * Stored exactly as given; nothing here derives it from the full address.
     */
    private final String shortAddress;
    private final double latitude;
    private final double longitude;

    public FavoriteAddress(String name, String address, String shortAddress, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.shortAddress = shortAddress;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
