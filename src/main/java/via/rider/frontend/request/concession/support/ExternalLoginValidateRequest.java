/*
 * Carries an outside login for validation. device_id, api_key, integration_name and id_token are
 * plain strings read by the creator constructor beside the shared fields passed to
 * BaseRiderRequest. The getters write them back under the same keys, and any null one is left out
 * of the body, so a caller that omits a value sends no key for it.
 */
package via.rider.frontend.request.concession.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/external_login/validate: the token of an outside identity provider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalLoginValidateRequest extends BaseRiderRequest {
    private final String deviceId;
    /**
     * Stored and written as given; as with the other strings, nothing here checks that it is
     * present.
     */
    private final String apiKey;
    private final String integrationName;
    /**
     * Token kept verbatim; this class neither parses nor checks it.
     */
    private final String idToken;

    @JsonCreator
    public ExternalLoginValidateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                        @JsonProperty("city_id") final Long cityId,
                                        @JsonProperty("client_details") final ClientDetails clientDetails,
                                        @JsonProperty("device_id") final String deviceId,
                                        @JsonProperty("api_key") final String apiKey,
                                        @JsonProperty("integration_name") final String integrationName,
                                        @JsonProperty("id_token") final String idToken) {
        // Only the three shared values are forwarded; the four strings stay in this class.
        super(whosAsking, cityId, clientDetails);
        this.deviceId = deviceId;
        this.apiKey = apiKey;
        this.integrationName = integrationName;
        this.idToken = idToken;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }

    @JsonProperty("api_key")
    public String getApiKey() {
        return apiKey;
    }

    @JsonProperty("integration_name")
    public String getIntegrationName() {
        return integrationName;
    }

    @JsonProperty("id_token")
    public String getIdToken() {
        return idToken;
    }
}
