/*
 * Adds no fields or methods of its own. It lets Jackson build a ProposalResponse from this
 * endpoint's JSON by mapping the ten keys in the constructor and passing every value unchanged to
 * the parent.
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

/**
 * Answer of /ops/rider/proposal/get (the API names it AccountInfoResponse).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountInfoResponse extends ProposalResponse {
    /**
     * pricingAmount is a primitive int, so a missing pricing_amount key becomes 0 rather than
     * null. Every other parameter may arrive as null.
     */
    @JsonCreator
    public AccountInfoResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("proposal") final Proposal proposal,
                               @JsonProperty("proposals") final List<BookingDetails> proposals,
                               @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                               @JsonProperty("extra_pricing_info") final String extraPricingInfo,
                               @JsonProperty("currency_code") final String currencyCode,
                               @JsonProperty("pricing_amount") final int pricingAmount,
                               @JsonProperty("unavailable_providers") final List<UnavailableProvider> unavailableProviders,
                               @JsonProperty("zoom_info") final ZoomInfo zoomInfo,
                               @JsonProperty("request_id") final String requestId) {
        // The argument order must match the parent constructor exactly, because several neighbours
        // share a type. For example, extraPricingInfo, currencyCode and requestId are all strings,
        // so a swap would still compile.
        super(uuid, proposal, proposals, rideSupplier, extraPricingInfo, currencyCode, pricingAmount, unavailableProviders, zoomInfo, requestId);
    }
}
