/*
 * Stand-in for Braintree's (v3 SDK) com.braintreepayments.api.interfaces.BraintreeListener: what a
 * BraintreeFragment hands its results to.
 */
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
