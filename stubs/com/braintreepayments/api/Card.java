/*
 * Stand-in for Braintree's com.braintreepayments.api.Card: tokenizes a card locally (see
 * CardBuilder.tokenize) and hands the nonce, or the error, to the fragment's listeners.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

public final class Card {

    private Card() {
    }

    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        try {
            fragment.postNonce(cardBuilder.tokenize());
        } catch (ErrorWithResponse e) {
            fragment.postError(e);
        }
    }
}
