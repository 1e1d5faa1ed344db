/*
 * Builds the analytics event for a pick on the billing screen. It records the origin, the number
 * of payment methods offered, the picked method's type name, the pending-auth flag as "yes"/"no",
 * and the access screen's analytics name.
 */
package via.rider.analytics.purchase;

import com.mparticle.MParticle;
import java.util.List;
import via.rider.analytics.Event;
import via.rider.analytics.model.Screen;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.frontend.entity.payment.PaymentMethod;

/**
 * Logged when the rider picks a payment method on the billing screen.
 */
public class BillingSelectEvent extends Event {
    public BillingSelectEvent(String origin, List<PaymentMethod> paymentMethods, PaymentMethod paymentMethod, boolean pendingAuth, Screen accessScreen) {
        putProperty("origin", origin);
        // A null list counts as zero methods, so an empty or absent list both give "0".
        putProperty("num_of_payment_methods", String.valueOf(paymentMethods == null ? 0 : paymentMethods.size()));
        // Unlike the card event, paymentMethod is dereferenced directly here, so callers must pass
        // a non-null method.
        putProperty("payment_method", paymentMethod.getPaymentMethodType().name());
        putProperty("pending_auth", AnalyticsUtils.booleanToString(pendingAuth));
        // With no access screen, null is passed as the value rather than a name.
        putProperty("access_screen", accessScreen == null ? null : accessScreen.getAnalyticsName());
    }

    @Override
    public String getName() {
        return "billing_select";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
