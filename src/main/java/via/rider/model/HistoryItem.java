/*
 * An immutable record of an address searched before: its coordinates as boxed Doubles, plus its
 * name and description text.
 */
package via.rider.model;

/**
 * An address the rider has searched before.
 */
public class HistoryItem {

    /**
     * Boxed, so either coordinate may be null; unboxing a null into a double throws, so check it
     * first.
     */
    private final Double latitude;
    private final Double longitude;
    private final String name;
    private final String description;

    public HistoryItem(Double latitude, Double longitude, String name, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
