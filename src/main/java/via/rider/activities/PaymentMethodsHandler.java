package via.rider.activities;

import via.rider.analytics.model.Screen;

/**
 * Hands a payment method added through a dialog on to the analytics of the screen it was added
 * from.
 */
class PaymentMethodsHandler {

    /**
     * The analytics screen of the activity the payment method was added on.
     */
    Screen getPaymentSource(ActionItem item) {
        if (item instanceof RideCreditActivity) {
            return Screen.RideCredit;
        } else if (item instanceof ViaPassActivity) {
            return Screen.ViaPass;
        } else if (item instanceof EnterVerificationCodeActivity) {
            return Screen.SignUp;
        } else if (item instanceof EditPaymentMethodsActivity) {
            return ((EditPaymentMethodsActivity) item).getScreen(item);
        }
        return Screen.NotAvailable;
    }
}
