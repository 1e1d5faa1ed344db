/*
 * Serializes the payment-session body. Three shared values go to BaseRiderRequest, and eight
 * provider fields are held here, each written under its snake_case key and left out by NON_NULL
 * when null. The @JsonCreator constructor takes all eleven values and lets Jackson read the body
 * back. The shorter constructor delegates to it with traveler_id and session_token null, so those
 * two keys never appear in a body it builds.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/payment_method/create_session (named a response by the API, sent as a
 * request): the provider, the reason and what the provider handed back.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddPaymentMethodResponse extends BaseRiderRequest {
    private final String travelerId;
    private final String sessionToken;
    private final PaymentProviderType paymentProviderType;
    private final String providerToken;
    private final PaymentAction requestReason;
    /**
     * The amount is carried as a String, not a number, so the text the caller formats is sent as
     * given inside a JSON string.
     */
    private final String amount;
    /**
     * Copied through without any check, like providerToken.
     */
    private final String nonce;
    private final PaymentMethodType paymentMethodType;

    /**
     * Parameter order matters to the shorter constructor, which fills positions four and five,
     * traveler_id and session_token, with null.
     */
    @JsonCreator
    public AddPaymentMethodResponse(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                    @JsonProperty("city_id") final Long cityId,
                                    @JsonProperty("client_details") final ClientDetails clientDetails,
                                    @JsonProperty("traveler_id") final String travelerId,
                                    @JsonProperty("session_token") final String sessionToken,
                                    @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                                    @JsonProperty("provider_token") final String providerToken,
                                    @JsonProperty("request_reason") final PaymentAction requestReason,
                                    @JsonProperty("amount") final String amount,
                                    @JsonProperty("nonce") final String nonce,
                                    @JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType) {
        super(whosAsking, cityId, clientDetails);
        this.travelerId = travelerId;
        this.sessionToken = sessionToken;
        this.paymentProviderType = paymentProviderType;
        this.providerToken = providerToken;
        this.requestReason = requestReason;
        this.amount = amount;
        this.nonce = nonce;
        this.paymentMethodType = paymentMethodType;
    }

    @JsonProperty("traveler_id")
    public String getTravelerId() {
        return travelerId;
    }

    @JsonProperty("session_token")
    public String getSessionToken() {
        return sessionToken;
    }

    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    @JsonProperty("provider_token")
    public String getProviderToken() {
        return providerToken;
    }

    @JsonProperty("request_reason")
    public PaymentAction getRequestReason() {
        return requestReason;
    }

    @JsonProperty("amount")
    public String getAmount() {
        return amount;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    /**
     * The body as the payment screen builds it: the provider's token, no traveler or session token.
     */
    public AddPaymentMethodResponse(final BookingRequest whosAsking, final Long cityId, final ClientDetails clientDetails,
                                    final PaymentProviderType paymentProviderType, final String providerToken,
                                    final PaymentAction requestReason, final String amount, final String nonce,
                                    final PaymentMethodType paymentMethodType) {
        // Delegates with null in the traveler_id and session_token positions and keeps every other
        // value in order. All five String-or-enum slots after clientDetails are positional, so
        // swapping providerToken and nonce at a call site would compile and send each under the
        // other's key.
        this(whosAsking, cityId, clientDetails, null, null, paymentProviderType, providerToken, requestReason, amount, nonce, paymentMethodType);
    }
}
