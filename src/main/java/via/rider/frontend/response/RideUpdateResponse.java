/*
 * Result of changing a ride: the affected ride's id and a message, both nullable. Jackson builds
 * it through the constructor, and either field is omitted on output when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The result of a change to a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideUpdateResponse extends BaseResponse {
    /**
     * A Long rather than a long, so it can be null. Unboxing a null value into a long throws
     * NullPointerException.
     */
    private final Long rideId;
    private final String message;

    @JsonCreator
    public RideUpdateResponse(@JsonProperty("uuid") final String uuid,
                              @JsonProperty("ride_id") final Long rideId,
                              @JsonProperty("message") final String message) {
        super(uuid);
        this.rideId = rideId;
        this.message = message;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
