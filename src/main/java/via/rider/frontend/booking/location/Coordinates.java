/*
 * Immutable Jackson model of a "lat"/"lng" pair used as LocationPoint's coordinates. It has the
 * same JSON shape as GeoPoint but no Maps SDK conversion, and both values are boxed Doubles that
 * stay null when absent.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Coordinates of a point of a recurring series.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Coordinates implements Serializable {
    private final Double lat;
    private final Double lng;

    @JsonCreator
    public Coordinates(@JsonProperty("lat") final Double lat,
                       @JsonProperty("lng") final Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @JsonProperty("lat")
    public Double getLat() {
        return lat;
    }

    @JsonProperty("lng")
    public Double getLng() {
        return lng;
    }
}
