/*
 * Gathers the inputs of a proposal request into an immutable value that Jackson reads and writes
 * under snake_case keys. These are the rider, both end points, the passenger count, a pickup time
 * or timeslot, the travel reason and the passenger options. All fields are object types, so any
 * left null are not written, and a caller can send only the parts it has.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

/**
 * What a proposal request asks for: who, from where to where, with how many passengers and which
 * options.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalDetails implements Serializable {
    private final Long riderId;
    private final LocationPoint origin;
    private final LocationPoint destination;
    /**
     * Boxed: a null count is omitted rather than sent as zero. Nothing here checks it against the
     * size of the passenger type list in passengerOptions.
     */
    private final Integer passengerCount;
    /**
     * A raw Long with no unit fixed here. pickupTime and rideTimeslot are independent fields, and
     * this class does not stop both, or neither, from being set.
     */
    private final Long pickupTime;
    private final RideTimeslot rideTimeslot;
    private final String travelReason;
    /**
     * Held under the passenger_options key although its type is RideOptions, which also carries
     * the wav_required flag.
     */
    private final RideOptions passengerOptions;

    @JsonCreator
    public ProposalDetails(@JsonProperty("rider_id") final Long riderId,
                           @JsonProperty("origin") final LocationPoint origin,
                           @JsonProperty("destination") final LocationPoint destination,
                           @JsonProperty("passenger_count") final Integer passengerCount,
                           @JsonProperty("pickup_time") final Long pickupTime,
                           @JsonProperty("ride_timeslot") final RideTimeslot rideTimeslot,
                           @JsonProperty("travel_reason") final String travelReason,
                           @JsonProperty("passenger_options") final RideOptions passengerOptions) {
        this.riderId = riderId;
        this.origin = origin;
        this.destination = destination;
        this.passengerCount = passengerCount;
        this.pickupTime = pickupTime;
        this.rideTimeslot = rideTimeslot;
        this.travelReason = travelReason;
        this.passengerOptions = passengerOptions;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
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

    @JsonProperty("pickup_time")
    public Long getPickupTime() {
        return pickupTime;
    }

    @JsonProperty("ride_timeslot")
    public RideTimeslot getRideTimeslot() {
        return rideTimeslot;
    }

    @JsonProperty("travel_reason")
    public String getTravelReason() {
        return travelReason;
    }

    @JsonProperty("passenger_options")
    public RideOptions getPassengerOptions() {
        return passengerOptions;
    }
}
