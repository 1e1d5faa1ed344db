/*
 * Stand-in for Braintree's com.braintreepayments.api.models.ThreeDSecureLookup, with getCardNonce()
 * under its obfuscated name b().
 */
package com.braintreepayments.api.models;

public class ThreeDSecureLookup {

    private final CardNonce cardNonce;

    public ThreeDSecureLookup(CardNonce cardNonce) {
        this.cardNonce = cardNonce;
    }

    /** getCardNonce() */
    public CardNonce b() {
        return cardNonce;
    }

    @Override
    public String toString() {
        return "ThreeDSecureLookup{cardNonce=" + cardNonce.b() + ", liabilityShifted=" + cardNonce.e().b() + "}";
    }
}
