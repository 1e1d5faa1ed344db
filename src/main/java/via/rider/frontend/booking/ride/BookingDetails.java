/*
 * Binds one proposal-screen row from JSON. Jackson calls the annotated constructor with fourteen
 * snake_case properties, and the class hands them unchanged to ProposalOption, adding no fields or
 * methods of its own. Because of NON_NULL, object-valued properties that are null are left out
 * when an instance is written back to JSON.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.proposal.ProposalOption;

/**
 * A proposal row as the proposal screen lists it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BookingDetails extends ProposalOption {
    /**
     * Missing boolean properties (wav, airport_express, prescheduled, show_price_breakdown) arrive
     * as false, and missing object properties arrive as null.
     */
    @JsonCreator
    public BookingDetails(@JsonProperty("pending_proposal") final PendingProposal pendingProposal,
                          @JsonProperty("proposal") final Proposal proposal,
                          @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                          @JsonProperty("do_eta_info") final DoEtaInfo doEtaInfo,
                          @JsonProperty("wav") final boolean wav,
                          @JsonProperty("currency") final String currency,
                          @JsonProperty("ride_category_label") final String rideCategoryLabel,
                          @JsonProperty("airport_express") final boolean airportExpress,
                          @JsonProperty("unavailable_provider") final UnavailableProvider unavailableProvider,
                          @JsonProperty("pricing_info") final PricingInfo pricingInfo,
                          @JsonProperty("zoom_info") final ZoomInfo zoomInfo,
                          @JsonProperty("prescheduled") final boolean prescheduled,
                          @JsonProperty("show_price_breakdown") final boolean showPriceBreakdown,
                          @JsonProperty("payment_options") final List<PaymentOption> paymentOptions) {
        // Arguments reach the superclass by position, so their order must match ProposalOption's
        // constructor. Swapping two of the four booleans or the two Strings would still compile,
        // but each value would then be stored under the wrong property.
        super(pendingProposal, proposal, rideSupplier, doEtaInfo, wav, currency, rideCategoryLabel, airportExpress, unavailableProvider, pricingInfo, zoomInfo, prescheduled, showPriceBreakdown, paymentOptions);
    }
}
