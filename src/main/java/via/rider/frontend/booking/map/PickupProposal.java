/*
 * Immutable Jackson model of a suggested pickup: a GeoPoint under "latlng", the same key
 * RideLocation uses, plus a label. The creator reads both, the getters write them back, and nulls
 * are left out. Call getGoogleStyleLatLng on the point to place it on a Maps SDK map.
 */
package via.rider.frontend.booking.map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A pickup spot the server suggests near the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PickupProposal implements Serializable {
    private final GeoPoint latlng;
    private final String label;

    @JsonCreator
    public PickupProposal(@JsonProperty("latlng") final GeoPoint latlng,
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
