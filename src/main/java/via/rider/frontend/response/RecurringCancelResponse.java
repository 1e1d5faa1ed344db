/*
 * Reply to cancelling a recurring prescheduled series, holding only a message beside the uuid
 * passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/proposal/prescheduled/recurring/cancel.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringCancelResponse extends BaseResponse {
    /**
     * Null when the reply has no message key; NON_NULL then leaves it out on output.
     */
    private final String message;

    @JsonCreator
    public RecurringCancelResponse(@JsonProperty("uuid") final String uuid,
                                   @JsonProperty("message") final String message) {
        super(uuid);
        this.message = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
