/*
 * Gives the accept-proposal answer its own type over AcceptProposalResponse without adding fields:
 * the annotated constructor maps five JSON keys and passes uuid, ride details, ride supplier,
 * message and boarding pass straight to the parent in that order.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.BoardingPass;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.RideSupplier;

/**
 * Answer of /ops/rider/proposal/accept.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalAcceptResponse extends AcceptProposalResponse {
    /**
     * Repeated here because Java constructors are not inherited and Jackson needs a creator on
     * this class.
     */
    @JsonCreator
    public ProposalAcceptResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("ride_details") final CurrentRideDetails rideDetails,
                                  @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                                  @JsonProperty("accept_proposal_message") final String acceptProposalMessage,
                                  @JsonProperty("boarding_pass") final BoardingPass boardingPass) {
        super(uuid, rideDetails, rideSupplier, acceptProposalMessage, boardingPass);
    }
}
