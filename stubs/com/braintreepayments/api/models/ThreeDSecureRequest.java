/*
 * Stand-in for Braintree's com.braintreepayments.api.models.ThreeDSecureRequest, with its setters under
 * their obfuscated names: d = versionRequested, c = nonce, a = amount.
 */
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    private String versionRequested;
    private String nonce;
    private String amount;

    /** versionRequested(version) */
    public ThreeDSecureRequest d(String versionRequested) {
        this.versionRequested = versionRequested;
        return this;
    }

    /** nonce(nonce) */
    public ThreeDSecureRequest c(String nonce) {
        this.nonce = nonce;
        return this;
    }

    /** amount(amount) */
    public ThreeDSecureRequest a(String amount) {
        this.amount = amount;
        return this;
    }

    public String getVersionRequested() {
        return versionRequested;
    }

    public String getNonce() {
        return nonce;
    }

    public String getAmount() {
        return amount;
    }

}
