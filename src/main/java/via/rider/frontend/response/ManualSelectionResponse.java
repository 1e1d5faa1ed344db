/*
 * Lists the selectable spots of a zone as RideInfo entries, with a flag saying whether manual
 * selection is also shown at dropoff. ManualSelectionWhitelistResponse extends it with
 * service-state fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.RideInfo;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Spots of a manual-selection zone.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ManualSelectionResponse extends BaseResponse {
    private final List<RideInfo> locations;
    /**
     * This is a primitive, so a missing key deserializes as false under Jackson's defaults. The
     * value is always written, since NON_NULL drops only nulls.
     */
    private final boolean showManualSelectionAtDropoff;

    @JsonCreator
    public ManualSelectionResponse(@JsonProperty("uuid") final String uuid,
                                   @JsonProperty("locations") final List<RideInfo> locations,
                                   @JsonProperty("show_manual_selection_at_dropoff") final boolean showManualSelectionAtDropoff) {
        super(uuid);
        this.locations = locations;
        this.showManualSelectionAtDropoff = showManualSelectionAtDropoff;
    }

    @JsonProperty("locations")
    public List<RideInfo> getLocations() {
        return locations;
    }

    /**
     * The annotation is what makes Jackson write this method, because its name has neither a get
     * nor an is prefix.
     */
    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean showManualSelectionAtDropoff() {
        return showManualSelectionAtDropoff;
    }
}
