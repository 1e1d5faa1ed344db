/*
 * Reply to the ride details call: a single Ride, read from and written to the ride key, beside the
 * uuid passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.Ride;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/details.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideHistoryDetailsResponse extends BaseResponse {
    /**
     * Null when the reply has no ride key; NON_NULL then leaves it out on output.
     */
    private final Ride ride;

    @JsonCreator
    public RideHistoryDetailsResponse(@JsonProperty("uuid") final String uuid,
                                      @JsonProperty("ride") final Ride ride) {
        super(uuid);
        this.ride = ride;
    }

    @JsonProperty("ride")
    public Ride getRide() {
        return ride;
    }
}
