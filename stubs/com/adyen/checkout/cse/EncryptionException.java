/*
 * Stand-in for Adyen's com.adyen.checkout.cse.EncryptionException: the card could not be encrypted.
 */
package com.adyen.checkout.cse;

import com.adyen.checkout.core.exception.CheckoutException;

public class EncryptionException extends CheckoutException {

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
