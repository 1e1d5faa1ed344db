/*
 * Wraps the overview_polyline object of one route. Jackson binds that snake_case key to the
 * constructor argument and writes it back under the same key, leaving it out when it is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A route of Google's directions answer, as its overview polyline.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DirectionsRoute implements Serializable {
    private final EncodedPolyline overviewPolyline;

    @JsonCreator
    public DirectionsRoute(@JsonProperty("overview_polyline") final EncodedPolyline overviewPolyline) {
        this.overviewPolyline = overviewPolyline;
    }

    @JsonProperty("overview_polyline")
    public EncodedPolyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
