/*
 * Stand-in for Braintree's com.braintreepayments.api.ThreeDSecure. No card issuer can be asked here:
 * the lookup answers that the liability did not shift, and continuing the verification hands back the
 * card's nonce unchanged, with no challenge.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.ThreeDSecureInfo;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public final class ThreeDSecure {

    private ThreeDSecure() {
    }

    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                           ThreeDSecureLookupListener listener) {
        ThreeDSecureLookup lookup = new ThreeDSecureLookup(
                new CardNonce(request.getNonce(), "Unknown", "", new ThreeDSecureInfo(false, false)));
        fragment.post(() -> listener.onLookupComplete(request, lookup));
    }

    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request,
                                                   ThreeDSecureLookup lookup) {
        fragment.postNonce(lookup.b());
    }
}
