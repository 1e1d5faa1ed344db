/*
 * Stand-in for Braintree's com.braintreepayments.api.models.PaymentMethodNonce, with getNonce() under
 * its obfuscated name b().
 */
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {

    private final String nonce;
    private final String description;

    protected PaymentMethodNonce(String nonce, String description) {
        this.nonce = nonce;
        this.description = description;
    }

    /** getNonce() */
    public String b() {
        return nonce;
    }

    public String getDescription() {
        return description;
    }

    public abstract String getTypeLabel();
}
