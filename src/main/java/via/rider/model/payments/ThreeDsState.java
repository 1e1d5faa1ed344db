/*
 * Mutable record of one 3DS attempt: a success flag, transaction id, provider, request reason and
 * amount. ThreeDsTracker fills it through its setters and reads it back when logging. Nothing is
 * checked, so unset references stay null and succeeded stays false.
 */
package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.transaction.PaymentAction;

public class ThreeDsState {

    /**
     * ThreeDsTracker reports this flag as need_3ds in the response event.
     */
    private boolean succeeded;
    private String transactionId;
    private PaymentProviderType providerType;
    private PaymentAction requestReason;
    private String amount;

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public PaymentAction getRequestReason() {
        return requestReason;
    }

    public PaymentProviderType getProviderType() {
        return providerType;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setProviderType(PaymentProviderType providerType) {
        this.providerType = providerType;
    }

    public void setRequestReason(PaymentAction requestReason) {
        this.requestReason = requestReason;
    }
}
