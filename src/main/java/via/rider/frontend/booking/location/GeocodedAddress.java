/*
 * Immutable Jackson model of a geocoding result: formatted text, place id, the kind of place, and
 * a nested Geometry. The creator reads each one and the getters write it back under the same name.
 * The point itself sits two levels down, read as getGeometry().getLocation(), and any level may be
 * null when its property is missing.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An address found by geocoding, with the kind of place it is and its geometry.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeocodedAddress implements Serializable {
    private final String formattedAddress;
    private final String placeId;
    /**
     * Under Jackson's default enum handling, the JSON string must equal one of the constant names
     * below, for example "AIRPORT".
     */
    private final LocationType locationType;
    /**
     * Null when absent, so callers must check it before reaching the location inside.
     */
    private final Geometry geometry;

    @JsonCreator
    public GeocodedAddress(@JsonProperty("formatted_address") final String formattedAddress,
                           @JsonProperty("place_id") final String placeId,
                           @JsonProperty("location_type") final LocationType locationType,
                           @JsonProperty("geometry") final Geometry geometry) {
        this.formattedAddress = formattedAddress;
        this.placeId = placeId;
        this.locationType = locationType;
        this.geometry = geometry;
    }

    @JsonProperty("formatted_address")
    public String getFormattedAddress() {
        return formattedAddress;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("location_type")
    public LocationType getLocationType() {
        return locationType;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Kinds of place an address can stand for.
     */
    public enum LocationType {
        ADDRESS,
        POI,
        AIRPORT,
        FAVORITE,
        RECENT,
        CURRENT_LOCATION,
        MAP
    }
}
