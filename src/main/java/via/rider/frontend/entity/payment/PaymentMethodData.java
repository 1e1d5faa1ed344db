package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A payment method to save as the edit screen sends it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodData extends PaymentMethodDetails2 {
    @JsonCreator
    public PaymentMethodData(@JsonProperty("payment_method") final PaymentMethodType paymentMethod,
                             @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                             @JsonProperty("payment_info") final PaymentInfo paymentInfo,
                             @JsonProperty("is_default") final Boolean isDefault,
                             @JsonProperty("amount") final Long amount,
                             @JsonProperty("payment_token") final String paymentToken,
                             @JsonProperty("device_data") final String deviceData,
                             @JsonProperty("voucher_code") final String voucherCode,
                             @JsonProperty("store_in_vault") final boolean storeInVault) {
        super(paymentMethod, paymentProviderType, paymentInfo, isDefault, amount, paymentToken, deviceData, voucherCode, storeInVault);
    }
}
