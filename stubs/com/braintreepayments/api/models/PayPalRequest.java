/*
 * Stand-in for Braintree's com.braintreepayments.api.models.PayPalRequest, with its two setters under
 * the obfuscated name a: a(boolean) = offerCredit, a(String) = billingAgreementDescription.
 */
package com.braintreepayments.api.models;

public class PayPalRequest {

    private boolean offerCredit;
    private String billingAgreementDescription;

    /** offerCredit(offerCredit) */
    public PayPalRequest a(boolean offerCredit) {
        this.offerCredit = offerCredit;
        return this;
    }

    /** billingAgreementDescription(description) */
    public PayPalRequest a(String description) {
        this.billingAgreementDescription = description;
        return this;
    }

    public boolean shouldOfferCredit() {
        return offerCredit;
    }

    public String getBillingAgreementDescription() {
        return billingAgreementDescription;
    }
}
