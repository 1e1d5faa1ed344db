/*
 * Describes one ride offer from a proposal answer as an immutable value. It holds the proposal
 * itself or its pending form, the supplier, timing and pricing data, display flags and the payment
 * options allowed for it. Jackson fills it only through the annotated constructor, matching JSON
 * keys to parameters by the names in @JsonProperty rather than by position, and writes it back
 * through the annotated getters. Object fields that are null are omitted on write. The four
 * boolean flags are primitives, so a missing key reads as false and each flag is always written.
 */
package via.rider.frontend.entity.proposal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.booking.ride.DoEtaInfo;
import via.rider.frontend.booking.ride.PaymentOption;
import via.rider.frontend.booking.ride.PendingProposal;
import via.rider.frontend.booking.ride.PricingInfo;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.ride.UnavailableProvider;
import via.rider.frontend.booking.ride.ZoomInfo;

/**
 * One offer in a proposal answer: the proposal, who would carry it out and how it is shown.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalOption implements Serializable {
    /**
     * Both pendingProposal and proposal have their own key, and nothing here requires exactly one
     * of them to be set, so callers must check each for null.
     */
    private final PendingProposal pendingProposal;
    private final Proposal proposal;
    private final RideSupplier rideSupplier;
    private final DoEtaInfo doEtaInfo;
    private final boolean wav;
    /**
     * A plain string, not parsed or checked against any currency list here.
     */
    private final String currency;
    private final String rideCategoryLabel;
    private final boolean airportExpress;
    private final UnavailableProvider unavailableProvider;
    private final PricingInfo pricingInfo;
    private final ZoomInfo zoomInfo;
    private final boolean prescheduled;
    private final boolean showPriceBreakdown;
    /**
     * Stored and returned as the same list object the constructor got, with no copy, so changes to
     * that list show through this option; a null list stays null.
     */
    private final List<PaymentOption> paymentOptions;

    /**
     * A new key needs both a parameter here and an annotated getter below; without the parameter
     * it is not read, and without the getter it is not written.
     */
    @JsonCreator
    public ProposalOption(@JsonProperty("pending_proposal") final PendingProposal pendingProposal,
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
        this.pendingProposal = pendingProposal;
        this.proposal = proposal;
        this.rideSupplier = rideSupplier;
        this.doEtaInfo = doEtaInfo;
        this.wav = wav;
        this.currency = currency;
        this.rideCategoryLabel = rideCategoryLabel;
        this.airportExpress = airportExpress;
        this.unavailableProvider = unavailableProvider;
        this.pricingInfo = pricingInfo;
        this.zoomInfo = zoomInfo;
        this.prescheduled = prescheduled;
        this.showPriceBreakdown = showPriceBreakdown;
        this.paymentOptions = paymentOptions;
    }

    @JsonProperty("pending_proposal")
    public PendingProposal getPendingProposal() {
        return pendingProposal;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("do_eta_info")
    public DoEtaInfo getDoEtaInfo() {
        return doEtaInfo;
    }

    @JsonProperty("wav")
    public boolean isWav() {
        return wav;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("ride_category_label")
    public String getRideCategoryLabel() {
        return rideCategoryLabel;
    }

    @JsonProperty("airport_express")
    public boolean isAirportExpress() {
        return airportExpress;
    }

    @JsonProperty("unavailable_provider")
    public UnavailableProvider getUnavailableProvider() {
        return unavailableProvider;
    }

    @JsonProperty("pricing_info")
    public PricingInfo getPricingInfo() {
        return pricingInfo;
    }

    @JsonProperty("zoom_info")
    public ZoomInfo getZoomInfo() {
        return zoomInfo;
    }

    @JsonProperty("prescheduled")
    public boolean isPrescheduled() {
        return prescheduled;
    }

    @JsonProperty("show_price_breakdown")
    public boolean showPriceBreakdown() {
        return showPriceBreakdown;
    }

    @JsonProperty("payment_options")
    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }
}
