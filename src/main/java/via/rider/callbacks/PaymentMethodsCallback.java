/*
 * Callback delivering an optional slug, currency code and payment method, plus loading-state
 * changes through onLoading.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.payment.PaymentMethod;

public interface PaymentMethodsCallback {

    void onPaymentMethods(@Nullable Integer slug, @Nullable Integer priceCurrencyCode,
                          @Nullable PaymentMethod paymentMethod);

    void onLoading(boolean isSelected);

}
