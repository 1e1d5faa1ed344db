/*
 * Wraps one PricingScheme under the key scheme, with the uuid passed to the base response; Jackson
 * builds the nested scheme through its own annotated constructor, and a null scheme is left out of
 * the output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/pricing/info.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PricingInfoResponse extends BaseResponse {
    private final PricingScheme scheme;

    @JsonCreator
    public PricingInfoResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("scheme") final PricingScheme scheme) {
        super(uuid);
        this.scheme = scheme;
    }

    @JsonProperty("scheme")
    public PricingScheme getScheme() {
        return scheme;
    }
}
