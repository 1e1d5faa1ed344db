/*
 * Asks for a price breakdown keyed by a proposal UUID, a ride id, or both. Each is a nullable type
 * and is dropped from the JSON when null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/payment/breakdown.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PriceBreakdownRequest extends BaseRiderRequest {
    /**
     * Kept as a String; no UUID format is checked here.
     */
    private final String proposalUUID;
    /**
     * Boxed, so a body with only the proposal UUID carries no ride_id key at all.
     */
    private final Long rideId;

    /**
     * Keys bind by name, so proposal_uuid and ride_id may appear in any order in the body.
     */
    @JsonCreator
    public PriceBreakdownRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("proposal_uuid") final String proposalUUID,
                                 @JsonProperty("ride_id") final Long rideId) {
        super(whosAsking, cityId, clientDetails);
        this.proposalUUID = proposalUUID;
        this.rideId = rideId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
