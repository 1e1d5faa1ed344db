/*
 * Requests an SSO login URL for one named integration. integration_name is the only field beyond
 * the shared ones given to BaseRiderRequest; it is read through the creator constructor and
 * written by the getter.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/sso_login_url/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SsoLoginUrlRequest extends BaseRiderRequest {
    /**
     * Passed on as received; nothing here ties it to a known integration, and a null one is
     * omitted from the output.
     */
    private final String integrationName;

    @JsonCreator
    public SsoLoginUrlRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                              @JsonProperty("city_id") final Long cityId,
                              @JsonProperty("client_details") final ClientDetails clientDetails,
                              @JsonProperty("integration_name") final String integrationName) {
        super(whosAsking, cityId, clientDetails);
        this.integrationName = integrationName;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return integrationName;
    }
}
