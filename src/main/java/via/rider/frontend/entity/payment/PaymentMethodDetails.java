/*
 * Holds one payment method already saved on the rider's account as an immutable value. Jackson
 * builds it through the annotated constructor and writes it back through the annotated getters,
 * using the same snake_case keys both ways. Each boxed or object field is left out of written JSON
 * when null. The two primitive flags are always written, and they read as false when their key is
 * absent.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.CardDetailsRequest;

/**
 * A payment method stored on the rider's account.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodDetails implements Serializable {
    /**
     * Boxed, so an absent id stays null rather than zero and is dropped from written JSON.
     */
    private final Long id;
    private final PaymentMethodType paymentMethod;
    private final PaymentProviderType paymentProviderType;
    private final boolean isDefault;
    private final boolean transactionWebViewAuth;
    private final String displayName;
    /**
     * Card data uses the request type from the creditcard package, the same type
     * PaymentMethodDetails2 unwraps from its payment info.
     */
    private final CardDetailsRequest creditCardDetails;

    @JsonCreator
    public PaymentMethodDetails(@JsonProperty("id") final Long id,
                                @JsonProperty("payment_method") final PaymentMethodType paymentMethod,
                                @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                                @JsonProperty("is_default") final boolean isDefault,
                                @JsonProperty("transaction_web_view_auth") final boolean transactionWebViewAuth,
                                @JsonProperty("display_name") final String displayName,
                                @JsonProperty("credit_card_details") final CardDetailsRequest creditCardDetails) {
        this.id = id;
        this.paymentMethod = paymentMethod;
        this.paymentProviderType = paymentProviderType;
        this.isDefault = isDefault;
        this.transactionWebViewAuth = transactionWebViewAuth;
        this.displayName = displayName;
        this.creditCardDetails = creditCardDetails;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    /**
     * The explicit name matters: from a getter called isDefault() Jackson would derive the key
     * "default", not "is_default".
     */
    @JsonProperty("is_default")
    public boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("transaction_web_view_auth")
    public boolean isTransactionWebViewAuth() {
        return transactionWebViewAuth;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("credit_card_details")
    public CardDetailsRequest getCreditCardDetails() {
        return creditCardDetails;
    }
}
