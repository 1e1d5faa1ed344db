/*
 * Accepts a ride proposal, carrying the Proposal object, the passenger, the supplier, payment info
 * and a ride id next to the shared rider fields. Jackson binds each by key name through the
 * creator and writes them back through the getters, leaving out null ones. A caller may therefore
 * pass null for any field it does not have.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/proposal/accept: the proposal taken and how it is paid.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalAcceptRequest extends BaseRiderRequest {
    /**
     * Nested whole under the proposal key, so the server gets the full proposal object, not just
     * an id or UUID as in ProposalCancelRequest.
     */
    private final Proposal proposal;
    private final Long passengerId;
    private final RideSupplier rideSupplier;
    private final PaymentInfo paymentInfo;
    /**
     * Boxed and separate from the proposal, so a body may carry a ride id or none; nothing here
     * ties the two together.
     */
    private final Long rideId;

    @JsonCreator
    public ProposalAcceptRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("proposal") final Proposal proposal,
                                 @JsonProperty("passenger_id") final Long passengerId,
                                 @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                                 @JsonProperty("payment_info") final PaymentInfo paymentInfo,
                                 @JsonProperty("ride_id") final Long rideId) {
        // The five own fields are stored after the super call, in constructor order.
        super(whosAsking, cityId, clientDetails);
        this.proposal = proposal;
        this.passengerId = passengerId;
        this.rideSupplier = rideSupplier;
        this.paymentInfo = paymentInfo;
        this.rideId = rideId;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return proposal;
    }

    @JsonProperty("passenger_id")
    public Long getPassengerId() {
        return passengerId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("payment_info")
    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
