/*
 * Stand-in for Braintree's com.braintreepayments.api.DataCollector, with collectDeviceData under its
 * obfuscated name a: the device data is made here, a JSON object with a correlation id.
 */
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public final class DataCollector {

    private DataCollector() {
    }

    /** collectDeviceData(fragment, listener) */
    public static void a(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String deviceData = "{\"correlation_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
        fragment.post(() -> listener.onResponse(deviceData));
    }
}
