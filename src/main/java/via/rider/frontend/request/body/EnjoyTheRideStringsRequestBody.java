package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.request.concession.BaseRiderRequest;

/**
 * Body of the enjoy-the-ride texts call: where the rider is and how far that is from the centre of
 * the rider's city, in meters (each null when unknown); it names no rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EnjoyTheRideStringsRequestBody extends BaseRiderRequest {
    private final Double latitude;
    private final Double longitude;
    private final Double distance;

    @JsonCreator
    public EnjoyTheRideStringsRequestBody(@JsonProperty("latitude") final Double latitude,
                                          @JsonProperty("longitude") final Double longitude,
                                          @JsonProperty("distance") final Double distance) {
        super(null, null, null);
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    @JsonProperty("latitude")
    public Double getLatitude() {
        return latitude;
    }

    @JsonProperty("longitude")
    public Double getLongitude() {
        return longitude;
    }

    @JsonProperty("distance")
    public Double getDistance() {
        return distance;
    }
}
