/*
 * Holds the ride request options, a list of passenger categories and a wav_required flag, which
 * Jackson reads and writes under those keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.account.PassengerCategory;

/**
 * Options of a ride request: passengers by type and the accessibility need.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideOptions implements Serializable {
    /**
     * The list is kept and returned as the same object passed in; a null list is omitted when
     * written.
     */
    private final List<PassengerCategory> passengerTypes;
    /**
     * Primitive, so it is always written and reads as false when the key is missing.
     */
    private final boolean wavRequired;

    @JsonCreator
    public RideOptions(@JsonProperty("passenger_types") final List<PassengerCategory> passengerTypes,
                       @JsonProperty("wav_required") final boolean wavRequired) {
        this.passengerTypes = passengerTypes;
        this.wavRequired = wavRequired;
    }

    @JsonProperty("passenger_types")
    public List<PassengerCategory> getPassengerTypes() {
        return passengerTypes;
    }

    @JsonProperty("wav_required")
    public boolean isWavRequired() {
        return wavRequired;
    }
}
