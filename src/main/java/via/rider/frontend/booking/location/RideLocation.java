package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A place a ride refers to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideLocation implements Serializable {
    private final GeoPoint latlng;
    private final String description;

    @JsonCreator
    public RideLocation(@JsonProperty("latlng") final GeoPoint latlng,
                        @JsonProperty("description") final String description) {
        this.latlng = latlng;
        this.description = description;
    }

    @JsonProperty("latlng")
    public GeoPoint getLatlng() {
        return latlng;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
}
