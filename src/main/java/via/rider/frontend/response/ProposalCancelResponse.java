/*
 * Carries the reply to a proposal cancel call, which has no fields of its own: Jackson builds it
 * from the JSON "uuid" alone and hands that to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/proposal/cancel.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalCancelResponse extends BaseResponse {
    @JsonCreator
    public ProposalCancelResponse(@JsonProperty("uuid") final String uuid) {
        super(uuid);
    }
}
