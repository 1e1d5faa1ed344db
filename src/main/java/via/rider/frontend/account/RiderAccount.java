package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.ride.subscription.ActiveSubscription;
import via.rider.frontend.ride.email.EmailVerificationState;

/**
 * Serializable model containing all the information about the rider and the account.
 */
public class RiderAccount implements Serializable {

    /**
     * The profile is read through the AccountCreateRequest model.
     */
    private final AccountCreateRequest riderProfile;

    private final AccountBalance accountBalance;

    private final Boolean activated;

    private final String referralCode;

    private final Boolean autoRenewSubscription;

    /**
     * These three fields are not final; only the email verification state has a setter.
     */
    private ActiveSubscription activeSubscription;

    /**
     * Stored as given, so it may be null when "payment_methods_details" is absent.
     */
    private List<PaymentMethodDetails> mPaymentMethodDetails;

    private EmailVerificationState emailVerificationState;

    /**
     * Constructor for the rider account object model.
     *
     * @param riderProfile          The user's profile.
     * @param accountBalance        The user's balance.
     * @param activated             whether the user's account is activated or not.
     * @param referralCode          Rider referral code.
     * @param autoRenewSubscription whether the subscription is renewed automatically.
     * @param activeSubscription    the active subscription.
     * @param paymentMethodsDetails The payment methods details.
     * @param emailStatus           the email verification status of the rider.
     */
    @JsonCreator
    public RiderAccount(@JsonProperty("rider_profile") final AccountCreateRequest riderProfile,
                        @JsonProperty("account_balance") final AccountBalance accountBalance,
                        @JsonProperty("activated") final Boolean activated,
                        @JsonProperty("referral_code") final String referralCode,
                        @JsonProperty("auto_renew_subscription") final Boolean autoRenewSubscription,
                        @JsonProperty("active_subscription") ActiveSubscription activeSubscription,
                        @JsonProperty("payment_methods_details") List<PaymentMethodDetails> paymentMethodsDetails,
                        @JsonProperty("email_verification_state") EmailVerificationState emailStatus) {
        this.riderProfile = riderProfile;
        this.accountBalance = accountBalance;
        this.activated = activated;
        this.referralCode = referralCode;
        this.autoRenewSubscription = autoRenewSubscription;
        this.activeSubscription = activeSubscription;
        mPaymentMethodDetails = paymentMethodsDetails;
        emailVerificationState = emailStatus;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    /**
     * Boolean wrappers here may be null when their keys are absent, so unboxing them directly can
     * throw.
     */
    @JsonProperty("activated")
    public Boolean getActivated() {
        return activated;
    }

    @JsonProperty("active_subscription")
    public ActiveSubscription getActiveSubscription() {
        return activeSubscription;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }

    @JsonProperty("payment_methods_details")
    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("referral_code")
    public String getReferralCode() {
        return referralCode;
    }

    @JsonProperty("rider_profile")
    public AccountCreateRequest getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("auto_renew_subscription")
    public Boolean isAutoRenewSubscription() {
        return autoRenewSubscription;
    }

    /**
     * Lets the verification state be updated locally without rebuilding the whole account.
     */
    public void setEmailVerificationState(final EmailVerificationState emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }
}
