/*
 * Names a proposal to cancel by a numeric id, a UUID string, or both. The immutable body is bound
 * by Jackson through its creator and drops whichever is null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/proposal/cancel.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalCancelRequest extends BaseRiderRequest {
    /**
     * Both identifiers are optional here, and this class does not choose which one is used.
     */
    private final Long proposalId;
    /**
     * It uses the same key name, proposal_uuid, as PriceBreakdownRequest and RecurringEditRequest,
     * so a UUID taken from one of these bodies fits the others.
     */
    private final String proposalUUID;

    @JsonCreator
    public ProposalCancelRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("proposal_id") final Long proposalId,
                                 @JsonProperty("proposal_uuid") final String proposalUUID) {
        super(whosAsking, cityId, clientDetails);
        this.proposalId = proposalId;
        this.proposalUUID = proposalUUID;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }
}
