/*
 * Buys a subscription option, sending the option id, an amount and an optional payment nonce next
 * to the shared rider fields. The body is immutable; Jackson binds it by key name through the
 * creator and writes it through the getters, dropping null fields such as an absent nonce.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/purchase/make.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurchaseRequest extends BaseRiderRequest {
    /**
     * Boxed, so a missing subscription_option_id binds to null; no check is made here.
     */
    private final Long subscriptionOptionId;
    /**
     * A String, not a number, so the amount is sent exactly as written; for example, "12.50" keeps
     * its trailing zero, which a double would lose.
     */
    private final String amount;
    private final PaymentNonce paymentNonce;

    @JsonCreator
    public PurchaseRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                           @JsonProperty("city_id") final Long cityId,
                           @JsonProperty("client_details") final ClientDetails clientDetails,
                           @JsonProperty("subscription_option_id") final Long subscriptionOptionId,
                           @JsonProperty("amount") final String amount,
                           @JsonProperty("payment_nonce") final PaymentNonce paymentNonce) {
        super(whosAsking, cityId, clientDetails);
        this.subscriptionOptionId = subscriptionOptionId;
        this.amount = amount;
        this.paymentNonce = paymentNonce;
    }

    @JsonProperty("subscription_option_id")
    public Long getSubscriptionOptionId() {
        return subscriptionOptionId;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    /** The provider's nonce for the payment, when the payment method needs one (else the stored method pays). */
    @JsonProperty("payment_nonce")
    public PaymentNonce getPaymentNonce() {
        return paymentNonce;
    }
}
