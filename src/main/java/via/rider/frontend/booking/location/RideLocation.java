/*
 * Immutable Jackson model of one GeoPoint under "latlng", which is null when the property is
 * missing. Location2 extends it, adds descriptions, and reuses this creator and getter for the
 * point.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A point a ride refers to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideLocation implements Serializable {
    private final GeoPoint latlng;

    @JsonCreator
    public RideLocation(@JsonProperty("latlng") final GeoPoint latlng) {
        this.latlng = latlng;
    }

    @JsonProperty("latlng")
    public GeoPoint getLatlng() {
        return latlng;
    }
}
