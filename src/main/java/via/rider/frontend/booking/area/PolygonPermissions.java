/*
 * Jackson model holding three lists of integer polygon ids: allowed, excluded, and excluded as
 * origin. Each list is read from and written to its snake_case property. The class only carries
 * the lists; nothing here decides how they combine.
 */
package via.rider.frontend.booking.area;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Which polygons a ride may go to from a polygon.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PolygonPermissions implements Serializable {
    /**
     * Each list is null when its property is missing, and NON_NULL then leaves it out. An empty
     * JSON array gives an empty list instead, so callers can tell the two cases apart.
     */
    private final List<Integer> allowedPolygonIds;
    private final List<Integer> excludedPolygonIds;
    private final List<Integer> excludedOriginPolygonIds;

    @JsonCreator
    public PolygonPermissions(@JsonProperty("allowed_polygon_ids") final List<Integer> allowedPolygonIds,
                              @JsonProperty("excluded_polygon_ids") final List<Integer> excludedPolygonIds,
                              @JsonProperty("excluded_origin_polygon_ids") final List<Integer> excludedOriginPolygonIds) {
        this.allowedPolygonIds = allowedPolygonIds;
        this.excludedPolygonIds = excludedPolygonIds;
        this.excludedOriginPolygonIds = excludedOriginPolygonIds;
    }

    @JsonProperty("allowed_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return allowedPolygonIds;
    }

    @JsonProperty("excluded_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return excludedPolygonIds;
    }

    @JsonProperty("excluded_origin_polygon_ids")
    public List<Integer> getExcludedOriginPolygonIds() {
        return excludedOriginPolygonIds;
    }
}
