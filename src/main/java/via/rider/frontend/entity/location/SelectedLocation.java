/*
 * A place the rider chose inside a manual-selection zone, as a GeoPoint under latlng and a label,
 * read and written by Jackson under those keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.GeoPoint;

/**
 * A place the rider chose in a manual-selection zone.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SelectedLocation implements Serializable {
    private final GeoPoint latlng;
    private final String label;

    /**
     * Either value may be null when its key is absent, and a null one is left out of the output.
     */
    @JsonCreator
    public SelectedLocation(@JsonProperty("latlng") final GeoPoint latlng,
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
