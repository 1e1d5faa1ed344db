package via.rider.components.braintree.listeners;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import via.rider.callbacks.map.NonceCallback;

/**
 * Registered on a Braintree fragment: hands the nonce it creates, or the error that stopped it, to
 * the nonce callback set last. A cancelled flow is reported as a failure without an exception.
 */
public class DeviceDataListener implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {

    private NonceCallback<PaymentMethodNonce> nonceCallback;

    @SuppressWarnings("unchecked")
    public <T extends PaymentMethodNonce> void setNonceCallback(NonceCallback<T> callback) {
        this.nonceCallback = (NonceCallback<PaymentMethodNonce>) callback;
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        if (nonceCallback != null) {
            nonceCallback.onNonceCreated(paymentMethodNonce, null);
        }
    }

    @Override
    public void onError(Exception error) {
        if (nonceCallback != null) {
            nonceCallback.onNonceFailed(error, null);
        }
    }

    @Override
    public void onCancel(int requestCode) {
        if (nonceCallback != null) {
            nonceCallback.onNonceFailed(null, null);
        }
    }
}
