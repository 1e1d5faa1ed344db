/*
 * Pairs a provider nonce with the payment method type it belongs to. PaymentMethod2's nonce
 * constructor reads both getters, copying the type into the base payment method and keeping the
 * nonce for its own nonce key. Null fields are left out when written.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A payment nonce and the payment method type it was made for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentNonce implements Serializable {
    private final String nonce;
    private final PaymentMethodType paymentMethodType;

    @JsonCreator
    public PaymentNonce(@JsonProperty("nonce") final String nonce,
                        @JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType) {
        this.nonce = nonce;
        this.paymentMethodType = paymentMethodType;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }
}
