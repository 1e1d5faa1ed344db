/*
 * Asks for one ride's details by ride_id, the one key added to the shared whos_asking, city_id and
 * client_details that BaseRiderRequest receives; a missing ride_id deserialises to null and is
 * then omitted on output.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/details.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideDetailsRequest extends BaseRiderRequest {
    private final Long rideId;

    @JsonCreator
    public RideDetailsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                              @JsonProperty("city_id") final Long cityId,
                              @JsonProperty("client_details") final ClientDetails clientDetails,
                              @JsonProperty("ride_id") final Long rideId) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
    }

    /**
     * This key must match the constructor's, or reading a body and writing it back would rename
     * the field.
     */
    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
