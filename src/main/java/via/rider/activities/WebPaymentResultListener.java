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
    public void onAction(ActionItem actionItem, String s, String s1, boolean addCardButton, View progressLayoutBackground, String s2) {
        PaymentActivityBase.LOGGER.debug("onWebPaymentFinished");
        // s is passed as the nonce and s1 as the type name of the resulting payment method.
        emitter.onSuccess(Optional.of(new PaymentMethodInfo(s, PaymentMethodType.forValue(s1))));
        actionItem.finish();
    }

    @Override
    public void onDismiss() {
        PaymentActivityBase.LOGGER.debug("onWebPaymentCanceled");
        // Dismissal fails the emitter with NonceCreationException so the subscriber sees a cancel
        // as an error.
        emitter.onError(new NonceCreationException(null, 0));
    }
}
