/*
 * Holds the name, short address, description, coordinates and favorite type of one suggested
 * place. The constructor sets them once and only the getters read them back.
 */
package via.rider.model;

/**
 * The address of a suggestion shown on the map screen.
 */
public class SuggestionAddress {

    private final String name;
    private final String shortAddress;
    private final String description;
    /**
     * Latitude and longitude are primitive doubles, so a suggestion's coordinates are never null.
     */
    private final double lat;
    private final double lng;
    private final int favoriteType;

    /**
     * No argument is checked, so the text fields may be null. Because all fields are final, the
     * address cannot change after construction.
     */
    public SuggestionAddress(String name, String shortAddress, String description, double lat, double lng, int favoriteType) {
        this.name = name;
        this.shortAddress = shortAddress;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.favoriteType = favoriteType;
    }

    public String getName() {
        return name;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public String getDescription() {
        return description;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** For a favorite: its type (Favorite.TYPE_WORK, TYPE_HOME, or another favorite). */
    public int getFavoriteType() {
        return favoriteType;
    }
}
