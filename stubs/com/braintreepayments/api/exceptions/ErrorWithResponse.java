/*
 * Stand-in for Braintree's com.braintreepayments.api.exceptions.ErrorWithResponse: a request the
 * gateway refused (here: card fields that fail the local checks).
 */
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {

    private final int statusCode;

    public ErrorWithResponse(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
