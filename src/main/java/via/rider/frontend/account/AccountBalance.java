package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.ride.payment.BillingType;

/**
 * Serializable model containing the user's account balance for reading from API requests.
 */
public class AccountBalance implements Serializable {
    /**
     * All fields are wrapper types, so any key missing from the response stays null rather than
     * zero or false; callers must null-check before unboxing.
     */
    private final Integer balance;
    private final Double balanceRideCredit;
    private final String balanceAsString;
    private final String balanceRideCreditLeft;
    private final Boolean doAutoRefill;
    private final String multiCurrencyStr;
    private final String balanceWithoutPassAsString;
    /**
     * Kept as the object read from "billing_type"; the getter is named getBillingType, so the JSON
     * key, not the field name, ties reading and writing together.
     */
    private final BillingType mBillingType;

    /**
     * Constructor for a valid {@link AccountBalance} object.
     *
     * @param balance                    balance value.
     * @param balanceRideCredit          ride credit balance.
     * @param balanceAsString            the balance as a display string.
     * @param balanceRideCreditLeft      the ride credit left as a display string.
     * @param doAutoRefill               whether or not the user's account balance should be refilled automatically.
     * @param multiCurrencyStr           the message in case of multiple currencies.
     * @param balanceWithoutPassAsString the user's balance without the subscription, as a display string.
     * @param mBillingType               the billing type.
     */
    @JsonCreator
    public AccountBalance(@JsonProperty("balance") final Integer balance,
                          @JsonProperty("balance_ride_credit") final Double balanceRideCredit,
                          @JsonProperty("balance_str") final String balanceAsString,
                          @JsonProperty("balance_ride_credit_left_str") final String balanceRideCreditLeft,
                          @JsonProperty("do_auto_refill") final Boolean doAutoRefill,
                          @JsonProperty("multiple_currency_str") final String multiCurrencyStr,
                          @JsonProperty("balance_without_subscription_str") final String balanceWithoutPassAsString,
                          @JsonProperty("billing_type") final BillingType mBillingType) {
        this.balance = balance;
        this.balanceRideCredit = balanceRideCredit;
        this.balanceAsString = balanceAsString;
        this.balanceRideCreditLeft = balanceRideCreditLeft;
        this.doAutoRefill = doAutoRefill;
        this.multiCurrencyStr = multiCurrencyStr;
        this.balanceWithoutPassAsString = balanceWithoutPassAsString;
        this.mBillingType = mBillingType;
    }

    /**
     * Each getter repeats the constructor's JSON key so that writing this object back out produces
     * the same snake_case keys it was read from.
     */
    @JsonProperty("balance")
    public Integer getBalance() {
        return balance;
    }

    @JsonProperty("balance_str")
    public String getBalanceAsString() {
        return balanceAsString;
    }

    @JsonProperty("balance_ride_credit")
    public Double getBalanceRideCredit() {
        return balanceRideCredit;
    }

    @JsonProperty("balance_ride_credit_left_str")
    public String getBalanceRideCreditLeft() {
        return balanceRideCreditLeft;
    }

    @JsonProperty("balance_without_subscription_str")
    public String getBalanceWithoutPassAsString() {
        return balanceWithoutPassAsString;
    }

    /**
     * return the current billing type
     *
     * @return {@link BillingType} current billing type.
     */
    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return mBillingType;
    }

    @JsonProperty("do_auto_refill")
    public Boolean getDoAutoRefill() {
        return doAutoRefill;
    }

    /**
     * The getter name differs from the field, but the annotation keeps the key
     * "multiple_currency_str" on output.
     */
    @JsonProperty("multiple_currency_str")
    public String getMultiCurrencyMessage() {
        return multiCurrencyStr;
    }
}
