/*
 * Holds one ride of the rider as its id, its details and its current status. Jackson reads and
 * writes these under ride_id, ride_info and ride_status, and null parts are omitted when written.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideInfo2;

/**
 * A ride of the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Ride implements Serializable {
    /**
     * Boxed, so a ride read without ride_id keeps a null id rather than zero.
     */
    private final Long rideId;
    private final RideInfo2 rideInfo;
    private final PendingRideStatus rideStatus;

    @JsonCreator
    public Ride(@JsonProperty("ride_id") final Long rideId,
                @JsonProperty("ride_info") final RideInfo2 rideInfo,
                @JsonProperty("ride_status") final PendingRideStatus rideStatus) {
        this.rideId = rideId;
        this.rideInfo = rideInfo;
        this.rideStatus = rideStatus;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_info")
    public RideInfo2 getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("ride_status")
    public PendingRideStatus getRideStatus() {
        return rideStatus;
    }
}
