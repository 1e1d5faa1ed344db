/*
 * Immutable Jackson wrapper holding a geocoding result's point under "location". GeocodedAddress
 * reaches the coordinates through it, and the GeoPoint inside stays null when the property is
 * missing.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Geometry of a Google geocoding result: the point of the address.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Geometry implements Serializable {
    private final GeoPoint location;

    @JsonCreator
    public Geometry(@JsonProperty("location") final GeoPoint location) {
        this.location = location;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }
}
