/*
 * Shows the account cached in the repository at once, then fetches it again and redraws the list
 * from the fresh copy. Each row's buttons either open the editor for that method or remove it on
 * the server. The add button picks the editor or the provider's page from the city's
 * configuration. Both launches use request code 14. A successful result from either one makes
 * onActivityResult refresh the list and show any message the server returned.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.model.Screen;
import via.rider.config.RideConfigHolder;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.frontend.request.RemoveCardRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCardResult;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.payment.PaymentLauncher;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;

/**
 * The rider's billing (side menu, deep link "billing_page", the voucher error's billing button):
 * lists the account's payment methods; a method is edited or added in EditPaymentMethodsActivity
 * (or, where the city takes methods on the provider's page, added there and stored through
 * EditCreditCardRequestListener), and removed here.
 */
public class EditCreditCardActivity extends BaseActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(EditCreditCardActivity.class);

    /**
     * The container of card rows; showCards empties and refills it, so it holds only the latest
     * account's methods.
     */
    private LinearLayout cardsList;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_edit_credit_card;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    /**
     * The screen a method added through the provider's page is reported from.
     */
    Screen getScreen(ActionItem item) {
        // The same screen is returned whatever item is given.
        return Screen.Billing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardsList = findViewById(R.id.llCards);
        findViewById(R.id.btnAddPaymentMethod).setOnClickListener(v -> addPaymentMethod());
        // The cached account is drawn first so the list is not blank while refreshCards waits for
        // the server; the fetched account then replaces it.
        showCards(ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse());
        refreshCards();
    }

    /** Fetches the account again and lists its methods. */
    private void refreshCards() {
        setLoading(true);
        refreshAccount(account -> {
            // Stored before drawing, so a later openEditor, which reads EXTRA_USER_PROFILE from
            // this repository, passes the fresh account.
            ViaRiderApplication.getInstance().getAccountRepository().save(account);
            setLoading(false);
            showCards(account);
        }, error -> {
            setLoading(false);
            handleApiError(error, null);
        }, new RequestFailureInvestigation(EditCreditCardActivity.class, "refreshCards"));
    }

    private void showCards(AccountResponse account) {
        List<PaymentMethodDetails> cards = ObjectUtils.resolveOrNull(() -> account.getRiderAccount().getPaymentMethodDetails());
        // Rows are cleared before the null check, so an account without methods shows an empty
        // list rather than stale rows.
        cardsList.removeAllViews();
        if (cards == null) {
            return;
        }
        for (PaymentMethodDetails card : cards) {
            View row = LayoutInflater.from(this).inflate(R.layout.view_billing_card, cardsList, false);
            ((TextView) row.findViewById(R.id.tvCardName)).setText(card.getDisplayName());
            // Each lambda captures its own card, so a row's edit and remove act on the method that
            // row shows.
            row.findViewById(R.id.btnEditCard).setOnClickListener(v -> openEditor(card));
            row.findViewById(R.id.btnRemoveCard).setOnClickListener(v -> removeCard(card));
            cardsList.addView(row);
        }
    }

    /** The payment method editor, for the given card or (null) for a new method. */
    private void openEditor(PaymentMethodDetails card) {
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        // With no card, the editor gets no EXTRA_CARD_TO_EDIT, which is how a new method is asked
        // for.
        if (card != null) {
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", card);
        }
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", Screen.Billing);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", DeviceUtil.getCurrentPersona().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse());
        launchActivityForResult(intent, 14);
    }

    /**
     * A city that takes payment methods on the provider's page opens it, and the method it returns
     * is stored through EditCreditCardRequestListener; any other opens the editor.
     */
    private void addPaymentMethod() {
        // Falls back to false when the configuration cannot be resolved, so the editor is used
        // then.
        boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(() -> getConfigurationProvider().getAppConfigurationMap().isWebPaymentProcessor(), false);
        if (!isWebPaymentProcessor) {
            openEditor(null);
            return;
        }
        setLoading(true);
        new PaymentMethodRequest(getClientDetails(), null, getCityId(), "add_payment_method",
                LocaleUtils.getLocale(this), null, error -> {
            setLoading(false);
            handleApiError(error, null);
        }, response -> {
            setLoading(false);
            // A response without a URL leaves nothing to open, so a generic server error is shown
            // and nothing is launched.
            if (TextUtils.isEmpty(response.getUrl())) {
                DialogUtils.showMessage(this, getString(R.string.error_server));
                return;
            }
            // The listener is registered before the page is launched, so it is in place when the
            // page hands back the method.
            RideConfigHolder.getInstance().setConfig(new EditCreditCardRequestListener(this));
            PaymentLauncher paymentLauncher = new PaymentLauncher();
            paymentLauncher.setActivity(this);
            paymentLauncher.setWebDetails(response);
            paymentLauncher.setPersonaId(DeviceUtil.getCurrentPersona().getPersonaId().longValue());
            paymentLauncher.setScreen(Screen.Billing);
            // Same request code as the editor, so onActivityResult treats a result from either one
            // the same way.
            launchActivityForResult(paymentLauncher.build(), 14);
        }).send();
    }

    private void removeCard(PaymentMethodDetails card) {
        setLoading(true);
        // On success, refreshCards turns loading on again and clears it once the account arrives.
        // Only the error path clears it here.
        new RemoveCardRequest(getCredentials(), getCityId(), getClientDetails(), card.getId(),
                response -> refreshCards(),
                error -> {
                    setLoading(false);
                    handleApiError(error, null);
                }).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or provider page changes nothing, so the list is kept as it is.
        if (requestCode != 14 || resultCode != RESULT_OK) {
            return;
        }
        // Refreshes before reading the extras, so a result that carries no data still updates the
        // list.
        refreshCards();
        if (data == null) {
            return;
        }
        // the editor returns the card it was given with an edit, and the server's word on the result
        boolean isEdit = data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false);
        PaymentMethodDetails originCard = (PaymentMethodDetails) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD");
        AddCardResult result = (AddCardResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
        logger.debug(isEdit ? "card " + (originCard != null ? originCard.getId() : null) + " edited" : "payment method added");
        // A dialog appears only when the server sent a non-empty message; otherwise the refreshed
        // list is the only feedback.
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            DialogUtils.showMessage(this, result.getMessage());
        }
    }
}
