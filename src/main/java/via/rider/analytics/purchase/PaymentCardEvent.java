/*
 * Builds the analytics event for adding or editing a payment card, including failed attempts. Both
 * constructors first call putCommon for the ten properties they share. Each then adds its own: the
 * first adds a source, the second adds the coupon and payment-method details. The result is two
 * shapes of one event under the same name. PaymentVoucherEvent reuses the second constructor.
 */
package via.rider.analytics.purchase;

import com.mparticle.MParticle;
import java.util.List;
import via.rider.analytics.Event;
import via.rider.analytics.model.Screen;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.frontend.entity.payment.PaymentMethod;

/**
 * Logged when a payment card is added or edited, or that failed: the result, the step and the card's last digits.
 */
public class PaymentCardEvent extends Event {

    public PaymentCardEvent(boolean isDefault, boolean commuterBenefit, String status, String action, String errorSource,
                            String errorMessage, String cardDigits, String flow, Screen screen, String source, boolean isNew) {
        // Shared properties go first; the source string is the only extra property of this shape.
        putCommon(isDefault, commuterBenefit, status, action, errorSource, errorMessage, cardDigits, flow, screen, isNew);
        putProperty("source", source);
    }

    public PaymentCardEvent(boolean isDefault, boolean commuterBenefit, String status, String action, String errorSource,
                            String errorMessage, String cardDigits, String coupon, String flow, List<PaymentMethod> paymentMethods,
                            PaymentMethod paymentMethod, boolean pendingAuth, Screen screen, boolean isNew) {
        putCommon(isDefault, commuterBenefit, status, action, errorSource, errorMessage, cardDigits, flow, screen, isNew);
        putProperty("coupon", coupon);
        // A null list is reported as "0" methods.
        putProperty("num_of_payment_methods", String.valueOf(paymentMethods == null ? 0 : paymentMethods.size()));
        // Unlike BillingSelectEvent, a null payment method is allowed and sends a null value.
        putProperty("payment_method", paymentMethod == null ? null : paymentMethod.getPaymentMethodType().name());
        putProperty("pending_auth", AnalyticsUtils.booleanToString(pendingAuth));
    }

    /**
     * Holds the one mapping of the shared fields to property keys, so both constructors report
     * them identically. The three booleans become "yes"/"no", and a null screen gives a null
     * "screen" value.
     */
    private void putCommon(boolean isDefault, boolean commuterBenefit, String status, String action, String errorSource,
                           String errorMessage, String cardDigits, String flow, Screen screen, boolean isNew) {
        putProperty("is_default_payment_method", AnalyticsUtils.booleanToString(isDefault));
        putProperty("is_commuter_benefit", AnalyticsUtils.booleanToString(commuterBenefit));
        putProperty("status", status);
        putProperty("action", action);
        putProperty("error_source", errorSource);
        putProperty("error_message", errorMessage);
        putProperty("card_last_digits", cardDigits);
        putProperty("flow", flow);
        putProperty("screen", screen == null ? null : screen.getAnalyticsName());
        putProperty("is_new", AnalyticsUtils.booleanToString(isNew));
    }

    @Override
    public String getName() {
        return "payment_card";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
