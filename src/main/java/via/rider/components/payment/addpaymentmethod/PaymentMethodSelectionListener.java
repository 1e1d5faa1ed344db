package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethod;

/**
 * Told when a payment method of the list is selected (active) or unselected.
 */
public interface PaymentMethodSelectionListener {
    void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod, boolean isActive);
}
