/*
 * A payment method the rider may add, with its PaymentMethodType, name, purchase link and text,
 * icon URL, default flag, zip requirement and the PaymentProviderType that processes it. Jackson
 * reads it through the constructor and writes it back under the same snake_case keys; enum and
 * string fields that are null are omitted.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A payment method the rider may add: its type, name, purchase link and the provider that takes
 * it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentMethod implements Serializable {
    /**
     * How an unrecognised payment_method_type or payment_provider_type string is mapped depends on
     * the enum types and the mapper's settings, not on this class.
     */
    private final PaymentMethodType paymentMethodType;
    private final String name;
    private final String purchaseLink;
    private final String purchaseText;
    /**
     * The flags genericPaymentMethod, isDefault and zipRequired are primitives: a missing key
     * reads as false under Jackson's defaults, and each is always written, since NON_NULL only
     * drops nulls.
     */
    private final boolean genericPaymentMethod;
    private final String iconUrl;
    private final boolean isDefault;
    private final PaymentProviderType paymentProviderType;
    private final boolean zipRequired;

    @JsonCreator
    public PaymentMethod(@JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType,
                         @JsonProperty("name") final String name,
                         @JsonProperty("purchase_link") final String purchaseLink,
                         @JsonProperty("purchase_text") final String purchaseText,
                         @JsonProperty("generic_payment_method") final boolean genericPaymentMethod,
                         @JsonProperty("icon_url") final String iconUrl,
                         @JsonProperty("is_default") final boolean isDefault,
                         @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType,
                         @JsonProperty("zip_required") final boolean zipRequired) {
        this.paymentMethodType = paymentMethodType;
        this.name = name;
        this.purchaseLink = purchaseLink;
        this.purchaseText = purchaseText;
        this.genericPaymentMethod = genericPaymentMethod;
        this.iconUrl = iconUrl;
        this.isDefault = isDefault;
        this.paymentProviderType = paymentProviderType;
        this.zipRequired = zipRequired;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("purchase_link")
    public String getPurchaseLink() {
        return purchaseLink;
    }

    @JsonProperty("purchase_text")
    public String getPurchaseText() {
        return purchaseText;
    }

    @JsonProperty("generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return genericPaymentMethod;
    }

    @JsonProperty("icon_url")
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The explicit is_default name is needed because Jackson would otherwise name the property
     * default from isDefault(), so the written key would not match the one the constructor reads.
     */
    @JsonProperty("is_default")
    public boolean isDefault() {
        return isDefault;
    }

    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    @JsonProperty("zip_required")
    public boolean isZipRequired() {
        return zipRequired;
    }
}
