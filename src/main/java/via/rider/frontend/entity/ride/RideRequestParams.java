/*
 * Holds the origin, destination and passenger count for starting a ride request, under the same
 * origin, destination and passenger_count keys and types that ProposalDetails uses.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.LocationPoint;

/**
 * Parameters of a ride request started from a deep link or a repeated request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideRequestParams implements Serializable {
    private final LocationPoint origin;
    private final LocationPoint destination;
    /**
     * Boxed, so a missing count stays null and is left out when written, rather than sent as zero.
     */
    private final Integer passengerCount;

    @JsonCreator
    public RideRequestParams(@JsonProperty("origin") final LocationPoint origin,
                             @JsonProperty("destination") final LocationPoint destination,
                             @JsonProperty("passenger_count") final Integer passengerCount) {
        this.origin = origin;
        this.destination = destination;
        this.passengerCount = passengerCount;
    }

    @JsonProperty("origin")
    public LocationPoint getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public LocationPoint getDestination() {
        return destination;
    }

    @JsonProperty("passenger_count")
    public Integer getPassengerCount() {
        return passengerCount;
    }
}
