/*
 * Keeps the points string exactly as received. Nothing here decodes it into coordinates, and
 * getPoints returns the same encoded string unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A polyline in Google's encoded form.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EncodedPolyline implements Serializable {
    private final String points;

    @JsonCreator
    public EncodedPolyline(@JsonProperty("points") final String points) {
        this.points = points;
    }

    @JsonProperty("points")
    public String getPoints() {
        return points;
    }
}
