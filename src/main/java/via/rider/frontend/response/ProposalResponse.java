/*
 * Holds the reply to a ride proposal request as an immutable value. Jackson fills every field once
 * through the annotated constructor from snake_case keys, and each getter writes the same key back
 * out. Because of NON_NULL, null fields are left out when serializing. pricing_amount is a
 * primitive int, so it is always written.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.ride.UnavailableProvider;
import via.rider.frontend.booking.ride.ZoomInfo;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of a proposal request: the main proposal, the other options, pricing and the providers
 * that have none.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalResponse extends BaseResponse {
    private final Proposal proposal;
    /**
     * The alternative options are BookingDetails values, a different type from the single main
     * Proposal above; the list reference is kept as passed, with no copy.
     */
    private final List<BookingDetails> proposals;
    private final RideSupplier rideSupplier;
    private final String extraPricingInfo;
    private final String currencyCode;
    /**
     * A primitive, so it can't be null: a reply without pricing_amount makes Jackson pass 0 by
     * default, so getPricingAmount() returns 0, and that 0 is still serialized, unlike the
     * nullable fields.
     */
    private final int pricingAmount;
    private final List<UnavailableProvider> unavailableProviders;
    private final ZoomInfo zoomInfo;
    private final String requestId;

    /**
     * Every argument except pricingAmount may be null and nothing is validated, so a reply missing
     * "proposal" still builds and simply omits that key when written again.
     */
    @JsonCreator
    public ProposalResponse(@JsonProperty("uuid") final String uuid,
                            @JsonProperty("proposal") final Proposal proposal,
                            @JsonProperty("proposals") final List<BookingDetails> proposals,
                            @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                            @JsonProperty("extra_pricing_info") final String extraPricingInfo,
                            @JsonProperty("currency_code") final String currencyCode,
                            @JsonProperty("pricing_amount") final int pricingAmount,
                            @JsonProperty("unavailable_providers") final List<UnavailableProvider> unavailableProviders,
                            @JsonProperty("zoom_info") final ZoomInfo zoomInfo,
                            @JsonProperty("request_id") final String requestId) {
        // BaseResponse receives the uuid first, because Java requires the super call before any
        // field assignment.
        super(uuid);
        this.proposal = proposal;
        this.proposals = proposals;
        this.rideSupplier = rideSupplier;
        this.extraPricingInfo = extraPricingInfo;
        this.currencyCode = currencyCode;
        this.pricingAmount = pricingAmount;
        this.unavailableProviders = unavailableProviders;
        this.zoomInfo = zoomInfo;
        this.requestId = requestId;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("proposals")
    public List<BookingDetails> getProposals() {
        return proposals;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("extra_pricing_info")
    public String getExtraPricingInfo() {
        return extraPricingInfo;
    }

    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return currencyCode;
    }

    @JsonProperty("pricing_amount")
    public int getPricingAmount() {
        return pricingAmount;
    }

    @JsonProperty("unavailable_providers")
    public List<UnavailableProvider> getUnavailableProviders() {
        return unavailableProviders;
    }

    @JsonProperty("zoom_info")
    public ZoomInfo getZoomInfo() {
        return zoomInfo;
    }

    @JsonProperty("request_id")
    public String getRequestId() {
        return requestId;
    }
}
