/*
 * Holds the result of creating a payment method at a provider as an immutable value, which Jackson
 * fills through the annotated three-argument constructor. The two-argument constructor serves code
 * that has no redirect address and passes null for it. The NON_NULL rule then leaves that null out
 * of written JSON.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What a payment provider hands back for a new payment method: the nonce, its type and where to
 * return to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodInfo implements Serializable {
    private final String nonce;
    private final PaymentMethodType paymentMethodType;
    private final String redirectUrl;

    @JsonCreator
    public PaymentMethodInfo(@JsonProperty("nonce") final String nonce,
                             @JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType,
                             @JsonProperty("redirect_url") final String redirectUrl) {
        this.nonce = nonce;
        this.paymentMethodType = paymentMethodType;
        this.redirectUrl = redirectUrl;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public PaymentMethodInfo(final String nonce, final PaymentMethodType paymentMethodType) {
        this(nonce, paymentMethodType, null);
    }
}
