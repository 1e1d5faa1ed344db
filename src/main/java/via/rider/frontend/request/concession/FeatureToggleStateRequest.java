/*
 * Request body pairing a toggle key with a desired enabled flag, plus the common rider fields;
 * Jackson builds it from, and writes it to, the same two keys.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/scheduler/featuretoggle/state/change.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeatureToggleStateRequest extends BaseRiderRequest {
    private final String key;
    /**
     * A boxed Boolean, so true, false and absent are three distinct states; null drops the enabled
     * key.
     */
    private final Boolean enabled;

    @JsonCreator
    public FeatureToggleStateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                     @JsonProperty("city_id") final Long cityId,
                                     @JsonProperty("client_details") final ClientDetails clientDetails,
                                     @JsonProperty("key") final String key,
                                     @JsonProperty("enabled") final Boolean enabled) {
        super(whosAsking, cityId, clientDetails);
        this.key = key;
        this.enabled = enabled;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    /**
     * The explicit annotation is needed because Jackson auto-detects is-prefixed getters only for
     * primitive boolean, not Boolean.
     */
    @JsonProperty("enabled")
    public Boolean isEnabled() {
        return enabled;
    }
}
