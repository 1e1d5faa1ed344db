package via.rider.frontend.booking.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A latitude/longitude pair as the backend writes it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoPoint implements Serializable {
    private final Double lat;
    private final Double lng;

    @JsonCreator
    public GeoPoint(@JsonProperty("lat") final Double lat,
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

    /**
     * The same point as a Maps SDK LatLng; not part of the JSON.
     */
    @JsonIgnore
    public LatLng getGoogleStyleLatLng() {
        return new LatLng(lat, lng);
    }
}
