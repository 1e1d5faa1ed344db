/*
 * Request body that adds one optional string to the common rider fields, built and read by Jackson
 * under the JSON name key.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/feature_toggles/get: one toggle, or all when the key is null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeatureToggleRequest extends BaseRiderRequest {
    /**
     * NON_NULL is what makes the null case work: a null key is not written as "key":null but left
     * out, so the body holds only the common fields.
     */
    private final String key;

    @JsonCreator
    public FeatureToggleRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("key") final String key) {
        super(whosAsking, cityId, clientDetails);
        this.key = key;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }
}
