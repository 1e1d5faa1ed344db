/*
 * Handles the result of a payment method entry flow by registering the returned nonce as a new
 * card. onAction wraps the type and token in payment details, sends an AddCardRequest for the
 * current persona, and passes success or error to the EditPaymentViewModel of the action item. The
 * payment source for both outcomes comes from the parent handler.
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

class NoncePaymentListener implements ActionListener {
    final PaymentMethodsHandler parentListener;

    NoncePaymentListener(PaymentMethodsHandler handler) {
        this.parentListener = handler;
    }

    @Override
    public void onAction(ActionItem actionItem, String tokenNonce, String type, boolean addCardButton, View progressLayoutBackground, String tag) {
        // Only the method type and the token nonce are filled in; the other fields are null, false
        // or 0.
        PaymentMethodDetails2 paymentMethodDetails2 = new PaymentMethodDetails2(
                PaymentMethodType.forValue(type),
                null, null, false,
                0L,
                tokenNonce,null,null,false);


            new AddCardRequest(actionItem.getCredentials(),
                    actionItem.getCityId(),
                    actionItem.getClientDetails(),
                    paymentMethodDetails2,
                    DeviceUtil.getCurrentPersona().getPersonaId(),
                    addCardResponse -> {
                        // Because the view model is obtained with
                        // ViewModelProviders.of(actionItem), the action item supplies the view
                        // model scope.
                        EditPaymentViewModel editPaymentViewModel = ViewModelProviders.of(actionItem).get(EditPaymentViewModel.class);
                        editPaymentViewModel.onEditPaymentSuccess(actionItem, addCardResponse, false, null, tag, true, parentListener.getPaymentSource(actionItem));
                        // This path hides the progress background itself when a view was given.
                        if (progressLayoutBackground != null) {
                            progressLayoutBackground.setVisibility(View.GONE);
                        }
                    },
                    apiError -> {
                        EditPaymentViewModel editPaymentViewModel = ViewModelProviders.of(actionItem).get(EditPaymentViewModel.class);
                        // On error the details and the progress view go to the view model, which
                        // handles the failure.
                        editPaymentViewModel.onEditPaymentError(actionItem, apiError, paymentMethodDetails2, null, progressLayoutBackground, tag, parentListener.getPaymentSource(actionItem));
                    }
            ).send();
    }

    @Override
    public void onDismiss() {
    }
}
