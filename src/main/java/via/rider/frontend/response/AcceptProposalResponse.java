/*
 * Immutable response carrying the ride details, supplier, message and boarding pass returned once
 * a proposal is accepted. Jackson fills it through the annotated constructor, passing the uuid to
 * the base response. It reads the object back through the getters and skips null fields on output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.BoardingPass;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The ride an accepted proposal became.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AcceptProposalResponse extends BaseResponse {
    private final CurrentRideDetails rideDetails;
    private final RideSupplier rideSupplier;
    private final String acceptProposalMessage;
    private final BoardingPass boardingPass;

    /**
     * Any of the four keys missing from the JSON yields null for that field, so callers should
     * check each getter's result before use.
     */
    @JsonCreator
    public AcceptProposalResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("ride_details") final CurrentRideDetails rideDetails,
                                  @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                                  @JsonProperty("accept_proposal_message") final String acceptProposalMessage,
                                  @JsonProperty("boarding_pass") final BoardingPass boardingPass) {
        // The uuid is the only value the base response receives, and it is not stored in this
        // class.
        super(uuid);
        this.rideDetails = rideDetails;
        this.rideSupplier = rideSupplier;
        this.acceptProposalMessage = acceptProposalMessage;
        this.boardingPass = boardingPass;
    }

    @JsonProperty("ride_details")
    public CurrentRideDetails getRideDetails() {
        return rideDetails;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return acceptProposalMessage;
    }

    @JsonProperty("boarding_pass")
    public BoardingPass getBoardingPass() {
        return boardingPass;
    }
}
