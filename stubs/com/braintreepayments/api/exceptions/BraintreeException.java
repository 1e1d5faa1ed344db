/*
 * Stand-in for Braintree's com.braintreepayments.api.exceptions.BraintreeException.
 */
package com.braintreepayments.api.exceptions;

public class BraintreeException extends java.io.IOException {
    public BraintreeException(String message) {
        super(message);
    }
}
