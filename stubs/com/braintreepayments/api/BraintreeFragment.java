/*
 * Stand-in for Braintree's (v3 SDK) com.braintreepayments.api.BraintreeFragment, with addListener under
 * its obfuscated name a. Braintree is a payment host these machines can't reach: the stand-in works
 * locally (see Card, PayPal, GooglePayment, ThreeDSecure, DataCollector) and never reports a payment as
 * made. Results go to the listeners on the main thread.
 */
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android Fragment, unlike Braintree's, which attaches itself to the activity; newInstance
 * checks only that the authorization is not blank, not that it is a valid tokenization key or
 * client token.
 */
public class BraintreeFragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String authorization;
    private final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment(Activity activity, String authorization) {
        this.activity = activity;
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new InvalidArgumentException("Authorization provided is invalid: " + authorization);
        }
        return new BraintreeFragment(activity, authorization);
    }

    /** addListener(listener) */
    public <T extends BraintreeListener> void a(T listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public <T extends BraintreeListener> void removeListener(T listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAuthorization() {
        return authorization;
    }

    void postNonce(PaymentMethodNonce nonce) {
        mainHandler.post(() -> {
            for (BraintreeListener listener : snapshot()) {
                if (listener instanceof PaymentMethodNonceCreatedListener) {
                    ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(nonce);
                }
            }
        });
    }

    void postError(Exception error) {
        mainHandler.post(() -> {
            for (BraintreeListener listener : snapshot()) {
                if (listener instanceof BraintreeErrorListener) {
                    ((BraintreeErrorListener) listener).onError(error);
                }
            }
        });
    }

    void postCancel(int requestCode) {
        mainHandler.post(() -> {
            for (BraintreeListener listener : snapshot()) {
                if (listener instanceof BraintreeCancelListener) {
                    ((BraintreeCancelListener) listener).onCancel(requestCode);
                }
            }
        });
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private List<BraintreeListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
