/*
 * Jackson model of a zone: an integer id, a label, and a list of RideInfo entries. The creator
 * reads each one, the getters write it back under the same snake_case name, and nulls are left
 * out.
 */
package via.rider.frontend.booking.map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.booking.ride.RideInfo;

/**
 * A zone whose pickup or dropoff spots are chosen from a list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ManualSelectionZone implements Serializable {
    private final Integer zoneId;
    private final String label;
    /**
     * Null when "locations" is missing and empty for an empty array. The list is stored and
     * returned as given, so changes made through the getter show in this object.
     */
    private final List<RideInfo> locations;

    @JsonCreator
    public ManualSelectionZone(@JsonProperty("zone_id") final Integer zoneId,
                               @JsonProperty("label") final String label,
                               @JsonProperty("locations") final List<RideInfo> locations) {
        this.zoneId = zoneId;
        this.label = label;
        this.locations = locations;
    }

    @JsonProperty("zone_id")
    public Integer getZoneId() {
        return zoneId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("locations")
    public List<RideInfo> getLocations() {
        return locations;
    }
}
