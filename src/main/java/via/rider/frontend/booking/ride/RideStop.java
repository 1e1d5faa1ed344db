/*
 * Immutable stop of a ride, built by Jackson: the place as Location2, two forms of ETA, a
 * description text and a walking distance. Every field is boxed or an object, so any of them may
 * be null when the server leaves it out, and nulls are then skipped on output.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.Location2;

/**
 * Pickup or dropoff of a ride: the place, its ETA and the walk to it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideStop implements Serializable {
    private final Location2 location;
    /**
     * Kept as a Double, separate from the Long internalEta. The two are stored as received and are
     * not converted into each other here.
     */
    private final Double etaTime;
    private final String etaDescription;
    private final Long internalEta;
    /**
     * Null means no distance was sent, which is not the same as a distance of zero.
     */
    private final Integer walkingDistanceInMeters;

    @JsonCreator
    public RideStop(@JsonProperty("location") final Location2 location,
                    @JsonProperty("eta_time") final Double etaTime,
                    @JsonProperty("eta_description") final String etaDescription,
                    @JsonProperty("internal_eta") final Long internalEta,
                    @JsonProperty("walking_distance_in_meters") final Integer walkingDistanceInMeters) {
        this.location = location;
        this.etaTime = etaTime;
        this.etaDescription = etaDescription;
        this.internalEta = internalEta;
        this.walkingDistanceInMeters = walkingDistanceInMeters;
    }

    @JsonProperty("location")
    public Location2 getLocation() {
        return location;
    }

    @JsonProperty("eta_time")
    public Double getEtaTime() {
        return etaTime;
    }

    @JsonProperty("eta_description")
    public String getEtaDescription() {
        return etaDescription;
    }

    @JsonProperty("internal_eta")
    public Long getInternalEta() {
        return internalEta;
    }

    @JsonProperty("walking_distance_in_meters")
    public Integer getWalkingDistanceInMeters() {
        return walkingDistanceInMeters;
    }
}
