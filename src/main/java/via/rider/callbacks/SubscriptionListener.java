/*
 * Callback for a payment-method selection lifecycle: start, select, deselect, update of
 * PaymentMethodDetails, and cancel.
 */
package via.rider.callbacks;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

public interface SubscriptionListener {
    void onStart();

    void onSelected(PaymentMethodDetails paymentMethodDetails);

    void onDeselected(PaymentMethodDetails paymentMethodDetails);

    void onCancel();

    void onUpdated(PaymentMethodDetails paymentMethodDetails);
}
