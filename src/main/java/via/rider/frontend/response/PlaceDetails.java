/*
 * Holds the geometry and name of one place as an immutable Serializable value; unlike the
 * uuid-bearing answers it has no base class, and PlacesResponse nests it as its result.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.Geometry;

/**
 * A place of Google's place details: its geometry and name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PlaceDetails implements Serializable {
    /**
     * Either field stays null when its key is missing and is then omitted on output.
     */
    private final Geometry geometry;
    private final String name;

    @JsonCreator
    public PlaceDetails(@JsonProperty("geometry") final Geometry geometry,
                        @JsonProperty("name") final String name) {
        this.geometry = geometry;
        this.name = name;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }
}
