/*
 * Finishes the edit-payment screen once a card save returns. On success it logs a payment-card
 * analytics event and hands the new and original cards back to the calling activity. On error it
 * logs a failure event, hides the progress indicator and passes the API error to the activity's
 * own handler. Card fields that may be null are read through resolveOrElse with a fallback value,
 * so the analytics events can still be built when parts of a card are missing.
 */
package via.rider.model.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.ActionItem;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.model.Screen;
import via.rider.analytics.purchase.PaymentCardEvent;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.AddCardResult;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class EditPaymentViewModel extends ViewModel {

    public void onEditPaymentSuccess(ActionItem activity, AddCardResult creditCard, boolean isEdit, PaymentMethodDetails originCard, String source, boolean createdCheckBox, Screen screen) {
        // The last four digits are the only card detail sent here; resolveOrElse supplies false
        // for the commuter flag and an empty string for the digits when creditCard or its card
        // cannot be resolved.
        AnalyticsTracker.getInstance().logEvent(
                new PaymentCardEvent(
                        false,
                        ObjectUtils.resolveOrElse(() -> creditCard.getCreditCard().isCommuterBenefit(), false),
                        "Success",
                        "onSuccess",
                        "",
                        "",
                        ObjectUtils.resolveOrElse(() -> creditCard.getCreditCard().getLastFourDigits(), ""),
                        "Billing",
                        screen,
                        source,
                        createdCheckBox
                )
        );

        // Return the result to the calling activity
        Intent resultIntent = new Intent();
        // Card extras are added only when non-null, while the is-edit flag is always set, so the
        // receiving activity has to treat both card extras as optional.
        if (creditCard != null) {
            resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", creditCard);
        }
        if (originCard != null) {
            resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", originCard);
        }
        resultIntent.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", isEdit);
        // setResult must be called before finish so that RESULT_OK and these extras reach the
        // caller's onActivityResult.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    public void onEditPaymentError(ActionItem activity, APIError apiError, PaymentMethodDetails2 card, PaymentMethod paymentMethod
            , View progressBar, String source, Screen screen) {

        // apiError is dereferenced here and again below, so it must be non-null; card may be null
        // because every read of it goes through resolveOrElse.
        AnalyticsTracker.getInstance().logEvent(
                new PaymentCardEvent(
                        false,
                        ObjectUtils.resolveOrElse(() -> card.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                        "Success",
                        "onError",
                        "server",
                        apiError.getFrontendError(),
                        PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(() -> card.getPaymentMethod(), null)) ?
                                ObjectUtils.resolveOrElse(() -> card.getVoucherCode(), "") :
                                "",
                        "Billing",
                        screen,
                        source,
                        true
                )
        );
        // After the event is logged, hides the progress bar, logs the error under the activity's
        // class name and leaves the error display to the activity's handleApiError, passing null
        // as its second argument.
        progressBar.setVisibility(View.GONE);
        ViaLogger.getLogger(activity.getClass()).error(activity.getClass().getSimpleName(), apiError);
        activity.handleApiError(apiError, null);
    }
}
