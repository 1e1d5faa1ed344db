package via.rider.analytics.utils;

import java.util.ArrayList;
import java.util.List;
import via.rider.frontend.entity.payment.PaymentMethod;

/**
 * Names payment methods for the analytics events.
 */
public final class PaymentMethodAnalyticsUtils {

    private PaymentMethodAnalyticsUtils() {
    }

    /** The server names of the payment methods' types, in the list's order; none for a null list. */
    public static List<String> toAnalyticsNames(List<PaymentMethod> paymentMethods) {
        List<String> names = new ArrayList<>();
        if (paymentMethods != null) {
            for (PaymentMethod paymentMethod : paymentMethods) {
                names.add(paymentMethod.getPaymentMethodType().getServerName());
            }
        }
        return names;
    }
}
