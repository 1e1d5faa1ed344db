/*
 * Maps a provider type to that provider's shared PaymentMethod instance.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentProviderType;

public class PaymentMethodFactory {

    /**
     * A null type and any type without its own case both fall back to BraintreePaymentProvider.
     * Repeated calls with the same type return the same object.
     */
    @NonNull
    public static PaymentMethod getPaymentMethod(final PaymentProviderType paymentProviderType) {
        if (null == paymentProviderType) {
            return BraintreePaymentProvider.getInstance();
        }
        switch (paymentProviderType) {
            case OPAL_CONNECT:
                return OpalConnectPaymentMethod.getInstance();
            case ADYEN:
				return AdyenPaymentMethod.getInstance();
            case CREDIT_GUARD:
                return CreditGuardPaymentMethod.getInstance();
            default:
                return BraintreePaymentProvider.getInstance();
        }
    }
}
