/*
 * Adapts the payment method entry flow's callbacks to an RxJava SingleEmitter. A finished entry
 * emits the resulting payment method info and finishes the action item. A dismissal emits a
 * NonceCreationException error instead.
 */
package via.rider.activities;

import android.view.View;

import io.reactivex.SingleEmitter;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.NonceCreationException;
import via.rider.callbacks.ActionListener;

class WebPaymentResultListener implements ActionListener {
    final SingleEmitter emitter;

    WebPaymentResultListener(PaymentActivityBase paymentActivityBase, SingleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onAction(ActionItem actionItem, String paymentToken, String paymentMethodType, boolean addCardButton, View progressLayoutBackground, String source) {
        PaymentActivityBase.LOGGER.debug("onWebPaymentFinished");
        // paymentToken is the nonce and paymentMethodType the type name of the resulting method.
        emitter.onSuccess(Optional.of(new PaymentMethodInfo(paymentToken, PaymentMethodType.forValue(paymentMethodType))));
        // Finished after emitting, so the subscriber already has the result when the entry screen
        // closes.
        actionItem.finish();
    }

    @Override
    public void onDismiss() {
        PaymentActivityBase.LOGGER.debug("onWebPaymentCanceled");
        // The exception is built with null and 0.
        emitter.onError(new NonceCreationException(null, 0));
    }
}
