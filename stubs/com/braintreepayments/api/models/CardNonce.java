/*
 * Stand-in for Braintree's com.braintreepayments.api.models.CardNonce, with getThreeDSecureInfo() under
 * its obfuscated name e().
 */
package com.braintreepayments.api.models;

/**
 * Public constructor is the stub's own; Braintree builds CardNonce from the gateway's JSON.
 */
public class CardNonce extends PaymentMethodNonce {

    private final String cardType;
    private final String lastTwo;
    private final ThreeDSecureInfo threeDSecureInfo;

    public CardNonce(String nonce, String cardType, String lastTwo, ThreeDSecureInfo threeDSecureInfo) {
        super(nonce, "ending in ••" + lastTwo);
        this.cardType = cardType;
        this.lastTwo = lastTwo;
        this.threeDSecureInfo = threeDSecureInfo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastTwo() {
        return lastTwo;
    }

    /** getThreeDSecureInfo() */
    public ThreeDSecureInfo e() {
        return threeDSecureInfo;
    }

    @Override
    public String getTypeLabel() {
        return cardType;
    }
}
