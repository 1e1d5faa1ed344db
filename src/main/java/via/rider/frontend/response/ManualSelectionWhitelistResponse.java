/*
 * Extends the manual-selection answer with whether the service is active, plus an error header and
 * body for when it is not. The constructor hands the uuid, locations and dropoff flag to
 * ManualSelectionResponse and keeps the three new values itself. Jackson binds all six by key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.RideInfo;

/**
 * Answer of /ops/rider/polygon/whitelist.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ManualSelectionWhitelistResponse extends ManualSelectionResponse {
    /**
     * This is a primitive boolean, so an answer without service_active reads as false and looks
     * the same as an explicitly inactive service.
     */
    private final boolean serviceActive;
    private final String serviceInactiveErrorHeader;
    private final String serviceInactiveErrorBody;

    @JsonCreator
    public ManualSelectionWhitelistResponse(@JsonProperty("uuid") final String uuid,
                                            @JsonProperty("locations") final List<RideInfo> locations,
                                            @JsonProperty("show_manual_selection_at_dropoff") final boolean showManualSelectionAtDropoff,
                                            @JsonProperty("service_active") final boolean serviceActive,
                                            @JsonProperty("service_inactive_error_header") final String serviceInactiveErrorHeader,
                                            @JsonProperty("service_inactive_error_body") final String serviceInactiveErrorBody) {
        // This call must come first, as Java requires. Its three arguments are positional and must
        // follow the parent constructor's order: uuid, locations, flag.
        super(uuid, locations, showManualSelectionAtDropoff);
        this.serviceActive = serviceActive;
        this.serviceInactiveErrorHeader = serviceInactiveErrorHeader;
        this.serviceInactiveErrorBody = serviceInactiveErrorBody;
    }

    @JsonProperty("service_active")
    public boolean isServiceActive() {
        return serviceActive;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return serviceInactiveErrorHeader;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return serviceInactiveErrorBody;
    }
}
