package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.card.CreditCardDetails;
import via.rider.frontend.entity.creditcard.CardDetailsRequest;

/**
 * Card data for a payment method: the encrypted card details and the card form they came from; or,
 * for a booking paid with a method that needs a provider nonce, that method with its nonce.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentInfo implements Serializable {
    private final CreditCardDetails encryptedCardDetails;
    private final CardDetailsRequest cardDetails;
    private final PaymentMethod2 paymentMethod;

    @JsonCreator
    public PaymentInfo(@JsonProperty("encrypted_card_details") final CreditCardDetails encryptedCardDetails,
                       @JsonProperty("card_details") final CardDetailsRequest cardDetails,
                       @JsonProperty("payment_method") final PaymentMethod2 paymentMethod) {
        this.encryptedCardDetails = encryptedCardDetails;
        this.cardDetails = cardDetails;
        this.paymentMethod = paymentMethod;
    }

    public PaymentInfo(final CreditCardDetails encryptedCardDetails, final CardDetailsRequest cardDetails) {
        this(encryptedCardDetails, cardDetails, null);
    }

    public PaymentInfo(final PaymentMethod2 paymentMethod) {
        this(null, null, paymentMethod);
    }

    @JsonProperty("encrypted_card_details")
    public CreditCardDetails getEncryptedCardDetails() {
        return encryptedCardDetails;
    }

    @JsonProperty("card_details")
    public CardDetailsRequest getCardDetails() {
        return cardDetails;
    }

    @JsonProperty("payment_method")
    public PaymentMethod2 getPaymentMethod() {
        return paymentMethod;
    }
}
