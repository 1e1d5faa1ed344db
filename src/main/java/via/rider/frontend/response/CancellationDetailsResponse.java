/*
 * Wraps a single Cancellation object for the fee query. The uuid is handed to the base response,
 * and Jackson builds the nested object from the cancellation key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/cancel/fee.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CancellationDetailsResponse extends BaseResponse {
    /**
     * This is null when the cancellation key is absent.
     */
    private final Cancellation cancellation;

    @JsonCreator
    public CancellationDetailsResponse(@JsonProperty("uuid") final String uuid,
                                       @JsonProperty("cancellation") final Cancellation cancellation) {
        super(uuid);
        this.cancellation = cancellation;
    }

    @JsonProperty("cancellation")
    public Cancellation getCancellation() {
        return cancellation;
    }
}
