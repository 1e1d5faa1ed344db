package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A series location built from a map point: coordinates, place id, address text and whether it
 * came with an ETA.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LocationPoint extends SeriesLocation {
    private final Coordinates coordinates;
    private final String placeId;
    private final Boolean eta;

    @JsonCreator
    public LocationPoint(@JsonProperty("geocoded_address") final String geocodedAddress,
                         @JsonProperty("coordinates") final Coordinates coordinates,
                         @JsonProperty("place_id") final String placeId,
                         @JsonProperty("eta") final Boolean eta) {
        super(geocodedAddress);
        this.coordinates = coordinates;
        this.placeId = placeId;
        this.eta = eta;
    }

    @JsonProperty("coordinates")
    public Coordinates getCoordinates() {
        return coordinates;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("eta")
    public Boolean isEta() {
        return eta;
    }

    /**
     * The address text is kept as the series location's geocoded address.
     */
    public LocationPoint(final Coordinates coordinates, final String placeId, final String address, final boolean eta) {
        this(address, coordinates, placeId, Boolean.valueOf(eta));
    }
}
