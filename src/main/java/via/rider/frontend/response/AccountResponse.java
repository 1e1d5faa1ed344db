/*
 * Holds the signed-in rider's account together with the settings and purchase options the app
 * needs alongside it. It is read from JSON through the annotated constructor, with the uuid given
 * to the base response. Unlike the other responses here, two fields, the rider account and the
 * personas, can be changed through setters. A caller can therefore replace them in place after
 * parsing, while the rest stay fixed.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.account.AccountField;
import via.rider.frontend.account.ResponseSnapshot;
import via.rider.frontend.account.RiderAccount;
import via.rider.frontend.booking.billing.BillingInfo;
import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/get: the signed-in rider's account and what the menus offer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountResponse extends BaseResponse {
    /**
     * This field is not final, so setRiderAccount may swap it after construction, and every holder
     * of this same response object sees the new value.
     */
    private RiderAccount riderAccount;
    private final ResponseSnapshot wavInfo;
    /**
     * Each list may be null when its key is absent; the class does not replace a missing list with
     * an empty one.
     */
    private final List<AccountField> concessionsSettings;
    private final MenuItemInfo promoCodeInfo;
    private final MenuItemInfo buySubscriptionInfo;
    /**
     * The two option lists share the SubscriptionOption type but come from separate keys, so
     * neither getter returns the other's entries.
     */
    private final List<SubscriptionOption> subscriptionPurchaseOptions;
    private final List<SubscriptionOption> creditPurchaseOptions;
    /**
     * This is a primitive int, so an absent key gives 0, and NON_NULL cannot drop it, which means
     * it is always written.
     */
    private final int waiveSurchargeThreshold;
    /**
     * Like riderAccount, this field is not final, so setPersonas can replace it.
     */
    private BillingInfo personas;
    private final String message;

    @JsonCreator
    public AccountResponse(@JsonProperty("uuid") final String uuid,
                           @JsonProperty("rider_account") final RiderAccount riderAccount,
                           @JsonProperty("wav_info") final ResponseSnapshot wavInfo,
                           @JsonProperty("concessions_settings") final List<AccountField> concessionsSettings,
                           @JsonProperty("promo_code_info") final MenuItemInfo promoCodeInfo,
                           @JsonProperty("buy_subscription_info") final MenuItemInfo buySubscriptionInfo,
                           @JsonProperty("subscription_purchase_options") final List<SubscriptionOption> subscriptionPurchaseOptions,
                           @JsonProperty("credit_purchase_options") final List<SubscriptionOption> creditPurchaseOptions,
                           @JsonProperty("waive_surcharge_threshold") final int waiveSurchargeThreshold,
                           @JsonProperty("personas") final BillingInfo personas,
                           @JsonProperty("message") final String message) {
        super(uuid);
        this.riderAccount = riderAccount;
        this.wavInfo = wavInfo;
        this.concessionsSettings = concessionsSettings;
        this.promoCodeInfo = promoCodeInfo;
        this.buySubscriptionInfo = buySubscriptionInfo;
        this.subscriptionPurchaseOptions = subscriptionPurchaseOptions;
        this.creditPurchaseOptions = creditPurchaseOptions;
        this.waiveSurchargeThreshold = waiveSurchargeThreshold;
        this.personas = personas;
        this.message = message;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    /**
     * Replaces the account after construction. A null argument is stored as is, the getter then
     * returns null, and the rider_account key is dropped from serialized output.
     */
    public void setRiderAccount(final RiderAccount riderAccount) {
        this.riderAccount = riderAccount;
    }

    @JsonProperty("wav_info")
    public ResponseSnapshot getWavInfo() {
        return wavInfo;
    }

    @JsonProperty("concessions_settings")
    public List<AccountField> getConcessionsSettings() {
        return concessionsSettings;
    }

    @JsonProperty("promo_code_info")
    public MenuItemInfo getPromoCodeInfo() {
        return promoCodeInfo;
    }

    @JsonProperty("buy_subscription_info")
    public MenuItemInfo getBuySubscriptionInfo() {
        return buySubscriptionInfo;
    }

    @JsonProperty("subscription_purchase_options")
    public List<SubscriptionOption> getSubscriptionPurchaseOptions() {
        return subscriptionPurchaseOptions;
    }

    /** The ride credit the rider can buy (the ride credit screen's rows). */
    @JsonProperty("credit_purchase_options")
    public List<SubscriptionOption> getCreditPurchaseOptions() {
        return creditPurchaseOptions;
    }

    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return waiveSurchargeThreshold;
    }

    @JsonProperty("personas")
    public BillingInfo getPersonas() {
        return personas;
    }

    /**
     * Replaces the billing info after construction. Passing null clears it and removes personas
     * from serialized output.
     */
    public void setPersonas(final BillingInfo personas) {
        this.personas = personas;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
