package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entry of the available payment methods answer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethod2 extends PaymentMethod {
    private final String nonce;

    @JsonCreator
    public PaymentMethod2(@JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType,
                          @JsonProperty("name") final String name,
                          @JsonProperty("purchase_link") final String purchaseLink,
                          @JsonProperty("purchase_text") final String purchaseText,
                          @JsonProperty("generic_payment_method") final boolean genericPaymentMethod,
                          @JsonProperty("icon_url") final String iconUrl,
                          @JsonProperty("is_default") final boolean isDefault,
                          @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                          @JsonProperty("zip_required") final boolean zipRequired) {
        super(paymentMethodType, name, purchaseLink, purchaseText, genericPaymentMethod, iconUrl, isDefault, paymentProviderType, zipRequired);
        this.nonce = null;
    }

    /**
     * The payment method a request pays with once a nonce was made for it: its type and the nonce.
     */
    public PaymentMethod2(final PaymentNonce paymentNonce) {
        super(paymentNonce.getPaymentMethodType(), null, null, null, false, null, false, null, false);
        this.nonce = paymentNonce.getNonce();
    }

    /**
     * The nonce made for this method, null for an entry of the available payment methods.
     */
    @JsonProperty("nonce")
    public String getNonce() {
        return nonce;
    }
}
