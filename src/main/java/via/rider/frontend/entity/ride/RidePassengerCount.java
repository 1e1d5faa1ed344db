/*
 * Wraps the single flag passenger_count_change_enabled that a ride answer carries.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the passenger count of a booked ride may still change.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RidePassengerCount implements Serializable {
    /**
     * Primitive, so an answer without this key reads as false and the change stays disabled; the
     * flag is always written, even when false.
     */
    private final boolean passengerCountChangeEnabled;

    @JsonCreator
    public RidePassengerCount(@JsonProperty("passenger_count_change_enabled") final boolean passengerCountChangeEnabled) {
        this.passengerCountChangeEnabled = passengerCountChangeEnabled;
    }

    @JsonProperty("passenger_count_change_enabled")
    public boolean isPassengerCountChangeEnabled() {
        return passengerCountChangeEnabled;
    }
}
