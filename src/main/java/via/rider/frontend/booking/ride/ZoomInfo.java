/*
 * Holds the map zoom level for a proposal as a Float read from zoom_level. It is null when the
 * property is absent and is then omitted on output.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Zoom level the map uses for a proposal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ZoomInfo implements Serializable {
    private final Float zoomLevel;

    @JsonCreator
    public ZoomInfo(@JsonProperty("zoom_level") final Float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @JsonProperty("zoom_level")
    public Float getZoomLevel() {
        return zoomLevel;
    }
}
