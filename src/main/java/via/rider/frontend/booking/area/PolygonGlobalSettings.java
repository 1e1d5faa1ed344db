/*
 * Jackson model of settings shared by the city's polygons: a map from integer keys to
 * PolygonPermissions, the error text for a blocked destination, and a flag for using several
 * origin polygons. The creator reads each one and the getters write it back under the same name.
 */
package via.rider.frontend.booking.area;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * Rules that hold across the city's polygons.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PolygonGlobalSettings implements Serializable {
    /**
     * JSON object keys are strings, so Jackson converts each key to Integer, the same type as the
     * ids listed inside PolygonPermissions. The map is null when the property is absent.
     */
    private final Map<Integer,PolygonPermissions> polygonPermissionsMap;
    private final String destinationBlockedErrorMessage;
    /**
     * Primitive, so an absent property reads as false and is always written.
     */
    private final boolean useMultipleOriginPolygons;

    @JsonCreator
    public PolygonGlobalSettings(@JsonProperty("polygon_permissions") final Map<Integer,PolygonPermissions> polygonPermissionsMap,
                                 @JsonProperty("destination_blocked_error_message") final String destinationBlockedErrorMessage,
                                 @JsonProperty("use_multiple_origin_polygons") final boolean useMultipleOriginPolygons) {
        this.polygonPermissionsMap = polygonPermissionsMap;
        this.destinationBlockedErrorMessage = destinationBlockedErrorMessage;
        this.useMultipleOriginPolygons = useMultipleOriginPolygons;
    }

    @JsonProperty("polygon_permissions")
    public Map<Integer,PolygonPermissions> getPolygonPermissionsMap() {
        return polygonPermissionsMap;
    }

    @JsonProperty("destination_blocked_error_message")
    public String getDestinationBlockedErrorMessage() {
        return destinationBlockedErrorMessage;
    }

    @JsonProperty("use_multiple_origin_polygons")
    public boolean isUseMultipleOriginPolygons() {
        return useMultipleOriginPolygons;
    }
}
