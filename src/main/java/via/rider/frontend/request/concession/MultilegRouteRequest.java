/*
 * Request body carrying a proposal identifier and a request identifier, both strings, with the
 * common rider fields.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /trip/legs_details.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MultilegRouteRequest extends BaseRiderRequest {
    /**
     * Without the explicit proposal_uuid name, Jackson would derive the key proposalUUID from the
     * getter. The annotation on both the creator parameter and the getter keeps the wire key
     * fixed.
     */
    private final String proposalUUID;
    /**
     * Kept as a String with no format check here; null drops request_id from the body.
     */
    private final String requestId;

    @JsonCreator
    public MultilegRouteRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("proposal_uuid") final String proposalUUID,
                                @JsonProperty("request_id") final String requestId) {
        super(whosAsking, cityId, clientDetails);
        this.proposalUUID = proposalUUID;
        this.requestId = requestId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }

    @JsonProperty("request_id")
    public String getRequestId() {
        return requestId;
    }
}
