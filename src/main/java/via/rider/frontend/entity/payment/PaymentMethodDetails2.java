/*
 * Carries the fields for adding or changing a payment method, read from and written to JSON under
 * snake_case keys through the annotated constructor and getters. Unlike PaymentMethodDetails, it
 * has no id and takes card data nested inside a PaymentInfo, which getCreditCardDetails unwraps
 * for callers. The default flag is boxed here, so leaving it null drops is_default from the
 * written JSON, while store_in_vault is a primitive and is always written.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.CardDetailsRequest;

/**
 * A payment method to add or edit: type, provider, card data, default flag, amount, token or nonce
 * and device data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethodDetails2 implements Serializable {
    private final PaymentMethodType paymentMethod;
    private final PaymentProviderType paymentProviderType;
    private final PaymentInfo paymentInfo;
    /**
     * With the NON_NULL rule, null means no is_default key is written at all; true and false are
     * written as given.
     */
    private final Boolean isDefault;
    /**
     * No unit or range is checked here; the value is passed through exactly as given, and null
     * leaves the amount key out.
     */
    private final Long amount;
    private final String paymentToken;
    private final String deviceData;
    private final String voucherCode;
    /**
     * Primitive, so a JSON body without store_in_vault reads as false, and the key is written even
     * when it is false.
     */
    private final boolean storeInVault;

    @JsonCreator
    public PaymentMethodDetails2(@JsonProperty("payment_method") final PaymentMethodType paymentMethod,
                                 @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                                 @JsonProperty("payment_info") final PaymentInfo paymentInfo,
                                 @JsonProperty("is_default") final Boolean isDefault,
                                 @JsonProperty("amount") final Long amount,
                                 @JsonProperty("payment_token") final String paymentToken,
                                 @JsonProperty("device_data") final String deviceData,
                                 @JsonProperty("voucher_code") final String voucherCode,
                                 @JsonProperty("store_in_vault") final boolean storeInVault) {
        this.paymentMethod = paymentMethod;
        this.paymentProviderType = paymentProviderType;
        this.paymentInfo = paymentInfo;
        this.isDefault = isDefault;
        this.amount = amount;
        this.paymentToken = paymentToken;
        this.deviceData = deviceData;
        this.voucherCode = voucherCode;
        this.storeInVault = storeInVault;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    @JsonProperty("payment_info")
    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Named explicitly because Jackson would otherwise derive the key "default" from a getter
     * called isDefault().
     */
    @JsonProperty("is_default")
    public Boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("amount")
    public Long getAmount() {
        return amount;
    }

    @JsonProperty("payment_token")
    public String getPaymentToken() {
        return paymentToken;
    }

    @JsonProperty("device_data")
    public String getDeviceData() {
        return deviceData;
    }

    @JsonProperty("voucher_code")
    public String getVoucherCode() {
        return voucherCode;
    }

    @JsonProperty("store_in_vault")
    public boolean isStoreInVault() {
        return storeInVault;
    }

    /**
     * The card part of this payment method, when it is a card.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public CardDetailsRequest getCreditCardDetails() {
        // Derived, not stored: with a null paymentInfo this returns null instead of throwing. The
        // JsonIgnore above keeps Jackson from also writing the card data a second time under its
        // own creditCardDetails key.
        return paymentInfo == null ? null : paymentInfo.getCardDetails();
    }
}
