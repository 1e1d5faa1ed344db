/*
 * Reports a ride's id and its PendingRideStatus. Jackson builds it from ride_id and ride_status,
 * and it is written back with the same keys, with nulls omitted.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The state of a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideStateResponse extends BaseResponse {
    /**
     * A boxed Long, so an absent ride_id stays null rather than becoming 0, and the key is then
     * dropped on output instead of being sent as 0.
     */
    private final Long rideId;
    private final PendingRideStatus rideStatus;

    @JsonCreator
    public RideStateResponse(@JsonProperty("uuid") final String uuid,
                             @JsonProperty("ride_id") final Long rideId,
                             @JsonProperty("ride_status") final PendingRideStatus rideStatus) {
        super(uuid);
        this.rideId = rideId;
        this.rideStatus = rideStatus;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_status")
    public PendingRideStatus getRideStatus() {
        return rideStatus;
    }
}
