/*
 * Stand-in for Braintree's com.braintreepayments.api.PayPal, with requestBillingAgreement under its
 * obfuscated name a. The PayPal checkout is a host these machines lack: the request ends as the person
 * reaching it would: it fails, and no nonce is made.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.models.PayPalRequest;

public final class PayPal {

    public static final int BILLING_AGREEMENT_REQUEST_CODE = 13591;

    private PayPal() {
    }

    /** requestBillingAgreement(fragment, request) */
    public static void a(BraintreeFragment fragment, PayPalRequest request) {
        fragment.postError(new BraintreeException("PayPal checkout is not available"));
    }
}
