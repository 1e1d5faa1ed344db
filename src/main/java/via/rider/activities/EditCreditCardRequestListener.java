/*
 * Turns a payment token chosen by the user into an add-card request and sends it. onAction builds
 * payment details from the token and the method type string. It then attaches the item's
 * credentials, city, client details and the current persona id. The outcome goes to the
 * EditPaymentViewModel of that item, tagged with the screen the activity reports for it. onDismiss
 * does nothing.
 */
package via.rider.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddCardRequest;
import via.rider.model.login.EditPaymentViewModel;
import via.rider.callbacks.ActionListener;
import via.rider.util.DeviceUtil;

class EditCreditCardRequestListener implements ActionListener {
    final EditCreditCardActivity activity;

    EditCreditCardRequestListener(EditCreditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(ActionItem item, String paymentToken, String paymentMethodType, boolean isChecked, View view, String source) {
        // Only the method type and the token are filled in; every other detail is null, false or
        // zero.
        final PaymentMethodDetails2 details = new PaymentMethodDetails2(PaymentMethodType.forValue(paymentMethodType), null, null, false, 0L, paymentToken, null, null, false);
        final AddCardRequest request = new AddCardRequest(item.getCredentials(), item.getCityId(), item.getClientDetails(), details, DeviceUtil.getCurrentPersona().getPersonaId(),
                response -> ViewModelProviders.of(item).get(EditPaymentViewModel.class).onEditPaymentSuccess(item,
                        response,
                        false,
                        null,
                        source,
                        true,
                        activity.getScreen(item)),
                errorResponse -> ViewModelProviders.of(item).get(EditPaymentViewModel.class).onEditPaymentError(item,
                        errorResponse,
                        details, null, view, source,
                        activity.getScreen(item)));
        // Returns right away; the result arrives later through the two lambdas, which look up the
        // view model only when they run.
        request.send();
    }

    @Override
    public void onDismiss() {
    }
}
