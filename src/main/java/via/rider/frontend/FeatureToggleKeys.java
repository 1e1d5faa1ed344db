package via.rider.frontend;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Names of the feature toggles the app asks the server for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeatureToggleKeys implements Serializable {

    public static final String SUPPORTED_PAYMENT_METHODS = "supported_payment_methods";

    private FeatureToggleKeys() {
    }
}
