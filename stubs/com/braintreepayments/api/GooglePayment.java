/*
 * Stand-in for Braintree's com.braintreepayments.api.GooglePayment. Google Pay is a host these machines
 * lack: it is never ready to pay for a new wallet, and a payment request with its price and currency is
 * tokenized locally, as the rider's wallet card would be: a nonce, never a payment. The last request
 * is kept, as Google Pay's sheet would show the rider its price.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.UUID;

public final class GooglePayment {

    private static volatile GooglePaymentRequest lastRequest;

    private GooglePayment() {
    }

    public static GooglePaymentRequest lastRequest() {
        return lastRequest;
    }

    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        fragment.post(() -> listener.onResponse(false));
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        lastRequest = request;
        if (request.getTransactionInfo() == null || request.getTransactionInfo().getTotalPrice() == null
                || request.getTransactionInfo().getCurrencyCode() == null) {
            fragment.postError(new BraintreeException("Google Pay needs the transaction's price and currency"));
            return;
        }
        fragment.postNonce(new PaymentMethodNonce("tokengp_" + UUID.randomUUID().toString().replace("-", ""), "Google Pay") {
            @Override
            public String getTypeLabel() {
                return "Google Pay";
            }
        });
    }
}
