/*
 * Immutable report of the driver's progress: a display text, an ETA in seconds and the vehicle
 * position. Each value is built from, and written to, the JSON property of the matching name.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * Where the driver is on the way to the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DriverState implements Serializable {
    private final String text;
    /**
     * Boxed, so a missing eta_seconds stays null instead of reading as an arrival in 0 seconds. A
     * null ETA is left out when the object is serialized.
     */
    private final Integer etaSeconds;
    private final GeoPoint location;

    @JsonCreator
    public DriverState(@JsonProperty("text") final String text,
                       @JsonProperty("eta_seconds") final Integer etaSeconds,
                       @JsonProperty("location") final GeoPoint location) {
        this.text = text;
        this.etaSeconds = etaSeconds;
        this.location = location;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("eta_seconds")
    public Integer getEtaSeconds() {
        return etaSeconds;
    }

    /** Where the driver's vehicle is now. */
    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }
}
