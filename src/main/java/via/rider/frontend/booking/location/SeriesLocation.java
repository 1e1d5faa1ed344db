/*
 * Immutable Jackson model of a single "geocoded_address" string, which stays null and is omitted
 * when missing. LocationPoint extends it with coordinates, a place id and an ETA flag, and hands
 * the address text up to this constructor.
 */
package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Origin or destination of a recurring series, with the address the rider saw.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SeriesLocation implements Serializable {
    private final String geocodedAddress;

    @JsonCreator
    public SeriesLocation(@JsonProperty("geocoded_address") final String geocodedAddress) {
        this.geocodedAddress = geocodedAddress;
    }

    @JsonProperty("geocoded_address")
    public String getGeocodedAddress() {
        return geocodedAddress;
    }
}
