/*
 * Records the billing-info signup screen: whether a promo code is offered, the billing type and
 * the payment methods shown.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.Event;
import via.rider.analytics.utils.PaymentMethodAnalyticsUtils;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethod;

public class SignUpRiderBillingInfoEvent extends Event {
    public SignUpRiderBillingInfoEvent(boolean hasPromoCode, BillingType billingType, List<PaymentMethod> paymentMethods) {
        getProperties().put("is_promocode_shown", hasPromoCode ? "yes" : "no");
        // Reports the enum ordinal, so reordering BillingType constants changes the numbers sent;
        // a null billingType throws NullPointerException.
        getProperties().put("billing_type", String.valueOf(billingType.ordinal()));
        // Names are joined with a comma and a space, for example A and B give "A, B".
        getProperties().put("shown_payment_methods", TextUtils.join(", ", PaymentMethodAnalyticsUtils.toAnalyticsNames(paymentMethods)));
    }

    @Override
    public String getName() {
        return "sign_up_rider_billing_info";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
