/*
 * Stand-in for Braintree's com.braintreepayments.api.GooglePayment. Google Pay is a host these machines
 * lack: it is never ready to pay, and a payment request fails without a nonce.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentRequest;

public final class GooglePayment {

    private GooglePayment() {
    }

    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        fragment.post(() -> listener.onResponse(false));
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        fragment.postError(new BraintreeException("Google Pay is not available"));
    }
}
