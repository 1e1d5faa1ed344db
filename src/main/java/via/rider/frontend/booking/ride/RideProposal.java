/*
 * Holds one server proposal: its numeric id, its UUID, any prescheduled ride id, a type string,
 * the ride as RideInfo2 and several feature flags. Jackson builds it through the annotated
 * constructor, and each getter writes its value back under the same snake_case name. Every field
 * except proposalType is final. That one can be replaced after construction through
 * setProposalType, which changes what getProposalType returns and what gets serialized.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A ride the server proposes: its ids, its type and the ride it would be.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideProposal implements Serializable {
    private final Long proposalId;
    private final String proposalUUID;
    private final Long prescheduledRideId;
    /**
     * Unlike the other fields, this one is not final, so that the setter can change it.
     */
    private String proposalType;
    private final RideInfo2 rideInfo;
    private final boolean isNew;
    private final boolean lowEmission;
    /**
     * The primitive flags read false when absent and are always written out. qrBadgeDisplayed and
     * highWay are Boolean, so they can also be null, meaning the property was not sent, and are
     * then left out.
     */
    private final Boolean qrBadgeDisplayed;
    private final boolean sharedTaxiBeta;
    private final Boolean highWay;

    @JsonCreator
    public RideProposal(@JsonProperty("proposal_id") final Long proposalId,
                        @JsonProperty("proposal_uuid") final String proposalUUID,
                        @JsonProperty("prescheduled_ride_id") final Long prescheduledRideId,
                        @JsonProperty("proposal_type") final String proposalType,
                        @JsonProperty("ride_info") final RideInfo2 rideInfo,
                        @JsonProperty("is_new") final boolean isNew,
                        @JsonProperty("low_emission") final boolean lowEmission,
                        @JsonProperty("qr_badge_displayed") final Boolean qrBadgeDisplayed,
                        @JsonProperty("shared_taxi_beta") final boolean sharedTaxiBeta,
                        @JsonProperty("high_way") final Boolean highWay) {
        this.proposalId = proposalId;
        this.proposalUUID = proposalUUID;
        this.prescheduledRideId = prescheduledRideId;
        this.proposalType = proposalType;
        this.rideInfo = rideInfo;
        this.isNew = isNew;
        this.lowEmission = lowEmission;
        this.qrBadgeDisplayed = qrBadgeDisplayed;
        this.sharedTaxiBeta = sharedTaxiBeta;
        this.highWay = highWay;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    @JsonProperty("proposal_uuid")
    public String getProposalUUID() {
        return proposalUUID;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }

    @JsonProperty("proposal_type")
    public String getProposalType() {
        return proposalType;
    }

    /**
     * Replaces the type in place on this instance, so any other holder of the same object sees the
     * new value.
     */
    public void setProposalType(final String proposalType) {
        this.proposalType = proposalType;
    }

    @JsonProperty("ride_info")
    public RideInfo2 getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("is_new")
    public boolean isNew() {
        return isNew;
    }

    @JsonProperty("low_emission")
    public boolean isLowEmission() {
        return lowEmission;
    }

    /**
     * Returns the Boolean itself. A caller that tests it directly in an if must first rule out
     * null, because unboxing a null throws a NullPointerException.
     */
    @JsonProperty("qr_badge_displayed")
    public Boolean isQrBadgeDisplayed() {
        return qrBadgeDisplayed;
    }

    @JsonProperty("shared_taxi_beta")
    public boolean isSharedTaxiBeta() {
        return sharedTaxiBeta;
    }

    @JsonProperty("high_way")
    public Boolean isHighWay() {
        return highWay;
    }
}
