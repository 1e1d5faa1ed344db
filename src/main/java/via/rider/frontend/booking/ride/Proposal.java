/*
 * Gives RideProposal a second concrete type for proposal JSON. The annotated constructor reads the
 * same ten properties and passes them straight to the superclass, whose getters and setter this
 * class inherits unchanged.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A ride proposal as the proposal, validation and accept calls carry it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Proposal extends RideProposal {
    @JsonCreator
    public Proposal(@JsonProperty("proposal_id") final Long proposalId,
                    @JsonProperty("proposal_uuid") final String proposalUUID,
                    @JsonProperty("prescheduled_ride_id") final Long prescheduledRideId,
                    @JsonProperty("proposal_type") final String proposalType,
                    @JsonProperty("ride_info") final RideInfo2 rideInfo,
                    @JsonProperty("is_new") final boolean isNew,
                    @JsonProperty("low_emission") final boolean lowEmission,
                    @JsonProperty("qr_badge_displayed") final Boolean qrBadgeDisplayed,
                    @JsonProperty("shared_taxi_beta") final boolean sharedTaxiBeta,
                    @JsonProperty("high_way") final Boolean highWay) {
        // The hand-off is positional, so the argument order must match RideProposal's constructor.
        // That constructor has two Longs, two Strings, three booleans and two Booleans, and any
        // two of the same type could be swapped without a compile error.
        super(proposalId, proposalUUID, prescheduledRideId, proposalType, rideInfo, isNew, lowEmission, qrBadgeDisplayed, sharedTaxiBeta, highWay);
    }
}
