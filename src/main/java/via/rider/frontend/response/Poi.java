/*
 * Describes one point of interest by id, name, type and a GeoPoint location, as an immutable
 * Serializable value mapped by Jackson with plain keys; PoiListResponse carries a list of these.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A point of interest shown on the map.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Poi implements Serializable {
    private final Long id;
    private final String name;
    /**
     * The type is free text; no set of allowed values is enforced here.
     */
    private final String type;
    /**
     * Any field whose key is missing stays null and is left out when the object is written.
     */
    private final GeoPoint location;

    @JsonCreator
    public Poi(@JsonProperty("id") final Long id,
               @JsonProperty("name") final String name,
               @JsonProperty("type") final String type,
               @JsonProperty("location") final GeoPoint location) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.location = location;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }
}
