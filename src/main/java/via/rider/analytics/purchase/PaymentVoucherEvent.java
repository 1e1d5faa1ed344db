/*
 * Builds the analytics event for a voucher added as a payment method. It passes every argument to
 * the payment-card constructor with the coupon and payment-method details, so the property set and
 * Transaction type are inherited. Only the event name differs.
 */
package via.rider.analytics.purchase;

import java.util.List;
import via.rider.analytics.model.Screen;
import via.rider.frontend.entity.payment.PaymentMethod;

/**
 * Logged when a voucher is added as a payment method: the same properties as a payment card.
 */
public class PaymentVoucherEvent extends PaymentCardEvent {

    public PaymentVoucherEvent(boolean isDefault, boolean commuterBenefit, String status, String action, String errorSource,
                               String errorMessage, String cardDigits, String coupon, String flow, List<PaymentMethod> paymentMethods,
                               PaymentMethod paymentMethod, boolean pendingAuth, Screen screen, boolean isNew) {
        super(isDefault, commuterBenefit, status, action, errorSource, errorMessage, cardDigits, coupon, flow, paymentMethods,
                paymentMethod, pendingAuth, screen, isNew);
    }

    @Override
    public String getName() {
        return "payment_voucher";
    }
}
