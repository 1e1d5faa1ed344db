package via.rider.fragments;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import via.rider.activities.ActionItem;
import via.rider.infra.logging.ViaLogger;

/**
 * Carries out the action a payment provider asks for before a payment method is added (a 3-D
 * Secure check or a redirect to the bank). The provider's action screens are not part of this
 * program, so every action ends with an error and the payment method stays unpaid.
 */
public class PaymentActionHelper {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentActionHelper.class);

    private PaymentActionHelper() {
    }

    /**
     * @param paymentAction the provider's action, as JSON
     * @return a single that fails: the action cannot be carried out here
     */
    public static Single<String> handlePaymentAction(@NonNull ActionItem requester, @NonNull String paymentAction) {
        LOGGER.warning("PaymentActionHelper: no screen for the payment action " + paymentAction);
        return Single.error(new UnsupportedOperationException("The payment provider's action cannot be carried out"));
    }
}
