/*
 * Holds the snapped points of a snap-to-road reply. Unlike the BaseResponse replies it has no uuid
 * and only implements Serializable, so Jackson reads just snapped_points.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of Google's snap-to-road, directly or through the map proxy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SnapToRoadResponse implements Serializable {
    private final List<SnappedPoint> snappedPoints;

    /**
     * An absent snapped_points key leaves the list null, and the getter returns it without a
     * check.
     */
    @JsonCreator
    public SnapToRoadResponse(@JsonProperty("snapped_points") final List<SnappedPoint> snappedPoints) {
        this.snappedPoints = snappedPoints;
    }

    @JsonProperty("snapped_points")
    public List<SnappedPoint> getSnappedPoints() {
        return snappedPoints;
    }
}
