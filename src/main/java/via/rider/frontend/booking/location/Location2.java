/*
 * Immutable Jackson model extending RideLocation. The creator passes "latlng" up to the superclass
 * and keeps the two descriptions itself. Its JSON therefore carries latlng from the inherited
 * getter plus short_description and description, with nulls dropped.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named place: its point and its short and full descriptions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location2 extends RideLocation {
    private final String shortDescription;
    private final String description;

    @JsonCreator
    public Location2(@JsonProperty("latlng") final GeoPoint latlng,
                     @JsonProperty("short_description") final String shortDescription,
                     @JsonProperty("description") final String description) {
        // The point is stored only in RideLocation's field; Location2 keeps no copy of its own.
        super(latlng);
        this.shortDescription = shortDescription;
        this.description = description;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return shortDescription;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
}
