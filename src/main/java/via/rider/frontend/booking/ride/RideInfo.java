/*
 * Immutable pickup or dropoff candidate: a map point from latlng and a label. Both are set by the
 * Jackson constructor and omitted on output when null.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A place offered for a pickup or dropoff in a manual-selection zone.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideInfo implements Serializable {
    private final GeoPoint latlng;
    private final String label;

    @JsonCreator
    public RideInfo(@JsonProperty("latlng") final GeoPoint latlng,
                    @JsonProperty("label") final String label) {
        this.latlng = latlng;
        this.label = label;
    }

    @JsonProperty("latlng")
    public GeoPoint getLatlng() {
        return latlng;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }
}
