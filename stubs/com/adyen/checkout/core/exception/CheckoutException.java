/*
 * Stand-in for Adyen's (Android checkout 3.x) com.adyen.checkout.core.exception.CheckoutException.
 */
package com.adyen.checkout.core.exception;

public class CheckoutException extends RuntimeException {

    public CheckoutException(String message) {
        super(message);
    }

    public CheckoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
