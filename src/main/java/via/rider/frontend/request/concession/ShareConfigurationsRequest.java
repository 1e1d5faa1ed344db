/*
 * Fetches share configuration, adding version_name to the shared fields that go to
 * BaseRiderRequest. Jackson reads it through the annotated constructor and writes it back through
 * the getter.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/share/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareConfigurationsRequest extends BaseRiderRequest {
    /**
     * Held as free text; when absent it is null and is dropped from the output by the NON_NULL
     * rule.
     */
    private final String versionName;

    @JsonCreator
    public ShareConfigurationsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                      @JsonProperty("city_id") final Long cityId,
                                      @JsonProperty("client_details") final ClientDetails clientDetails,
                                      @JsonProperty("version_name") final String versionName) {
        super(whosAsking, cityId, clientDetails);
        this.versionName = versionName;
    }

    @JsonProperty("version_name")
    public String getVersionName() {
        return versionName;
    }
}
