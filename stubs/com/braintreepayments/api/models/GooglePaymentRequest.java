/*
 * Stand-in for Braintree's com.braintreepayments.api.models.GooglePaymentRequest.
 */
package com.braintreepayments.api.models;

import com.google.android.gms.wallet.TransactionInfo;

/**
 * Keeps only the transaction info, unlike Braintree's fuller request.
 */
public class GooglePaymentRequest {

    private TransactionInfo transactionInfo;

    public GooglePaymentRequest transactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
        return this;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }
}
