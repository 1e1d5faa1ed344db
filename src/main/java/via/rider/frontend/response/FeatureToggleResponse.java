/*
 * Delivers feature flags as a map from name to Boolean, together with a list of supported payment
 * method names. Jackson binds both from their snake_case keys, and they are stored unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/feature_toggles/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeatureToggleResponse extends BaseResponse {
    /**
     * The values are boxed, so get on an absent name returns null, and unboxing that into a
     * boolean throws NullPointerException. For example, get("x") on a map with no x key yields
     * null, not false.
     */
    private final Map<String,Boolean> featureToggles;
    private final List<String> supportedPaymentMethods;

    @JsonCreator
    public FeatureToggleResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("feature_toggles") final Map<String,Boolean> featureToggles,
                                 @JsonProperty("supported_payment_methods") final List<String> supportedPaymentMethods) {
        super(uuid);
        this.featureToggles = featureToggles;
        this.supportedPaymentMethods = supportedPaymentMethods;
    }

    @JsonProperty("feature_toggles")
    public Map<String,Boolean> getFeatureToggles() {
        return featureToggles;
    }

    @JsonProperty("supported_payment_methods")
    public List<String> getSupportedPaymentMethods() {
        return supportedPaymentMethods;
    }
}
