/*
 * Stand-in for Braintree's com.braintreepayments.api.ThreeDSecure. No card issuer can be asked here:
 * the lookup answers that the liability did not shift, and continuing the verification never
 * confirms it: the issuer's authentication can't be completed, which reaches the listeners as an
 * error instead of a verified nonce.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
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
        fragment.postError(new BraintreeException("The card issuer's 3-D Secure authentication was not completed"));
    }
}
