/*
 * Request body naming a ride and a new passenger count beside the common rider fields. The class
 * holds no logic, so the same immutable shape serves every endpoint that sends it.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/passengercountchange/confirmed, dismissed and rebook.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerCountChangeRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * A boxed Integer with no range check here: 0, negative or very large counts are carried as
     * given, and null omits new_count. For example, ride 12 with count 3 serializes ride_id 12 and
     * new_count 3 next to the common keys.
     */
    private final Integer newCount;

    @JsonCreator
    public PassengerCountChangeRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                       @JsonProperty("city_id") final Long cityId,
                                       @JsonProperty("client_details") final ClientDetails clientDetails,
                                       @JsonProperty("ride_id") final Long rideId,
                                       @JsonProperty("new_count") final Integer newCount) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.newCount = newCount;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("new_count")
    public Integer getNewCount() {
        return newCount;
    }
}
