/*
 * Reply to validating a recurring schedule: one main Proposal, a list of further Proposal values
 * of the same type, a pricing message and a flag for the edit button. Jackson sets everything once
 * through the constructor, and null fields are omitted on output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.Proposal;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/proposal/prescheduled/recurring/validate: the priced scheduled proposals.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecurringValidateResponse extends BaseResponse {
    private final Proposal proposal;
    private final List<Proposal> proposals;
    private final String pricingMessage;
    /**
     * A primitive boolean: an absent disable_edit_ride_button key yields false by default, and the
     * flag is always serialized because NON_NULL can't drop a primitive.
     */
    private final boolean disableEditRideButton;

    @JsonCreator
    public RecurringValidateResponse(@JsonProperty("uuid") final String uuid,
                                     @JsonProperty("proposal") final Proposal proposal,
                                     @JsonProperty("proposals") final List<Proposal> proposals,
                                     @JsonProperty("pricing_message") final String pricingMessage,
                                     @JsonProperty("disable_edit_ride_button") final boolean disableEditRideButton) {
        super(uuid);
        this.proposal = proposal;
        this.proposals = proposals;
        this.pricingMessage = pricingMessage;
        this.disableEditRideButton = disableEditRideButton;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("proposals")
    public List<Proposal> getProposals() {
        return proposals;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return pricingMessage;
    }

    @JsonProperty("disable_edit_ride_button")
    public boolean shouldDisableEditRideButton() {
        return disableEditRideButton;
    }
}
