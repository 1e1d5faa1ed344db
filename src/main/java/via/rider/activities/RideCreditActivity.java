package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.model.Screen;
import via.rider.analytics.purchase.CreditsItemPurchaseConfirmationEvent;
import via.rider.analytics.purchase.CreditsListImpressionEvent;
import via.rider.analytics.purchase.PurchaseConfirmationResult;
import via.rider.callbacks.OptionSelectListener;
import via.rider.frontend.account.AccountBalance;
import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.util.DialogUtils;

/**
 * The rider's ride credit (menu, the map's offers and deep link): the balance, the profile and the
 * payment method credit is bought with, which the rider can change or add, the automatic refill
 * and the credit the rider can buy. A row confirmed is bought; the new balance is the screen's
 * result.
 */
public class RideCreditActivity extends ProfilePaymentActivity implements OptionSelectListener {

    /** The rider's ride credit after a purchase, as text: the result the opening screen shows. */
    public static final String EXTRA_RIDE_CREDIT_BALANCE = "via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE";
    /** Set when a deep link opened the screen (also on the pass screen's intent). */
    public static final String EXTRA_IS_FROM_DEEPLINK = "via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK";

    private String source;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_ride_credit;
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
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.textView_toolbar_title);
        // a title the server configured for the screen stays
        if (title.getText().length() == 0) {
            title.setText(R.string.screen_title_ride_credit);
        }
        source = getIntent().getBooleanExtra(EXTRA_IS_FROM_DEEPLINK, false) ? "deeplink" : "menu";
        CompoundButton autoRefill = findViewById(R.id.auto_refill);
        loadAccount(account -> {
            AccountBalance balance = account.getRiderAccount().getAccountBalance();
            ((TextView) findViewById(R.id.purchase_status)).setText(balance.getBalanceRideCreditLeft());
            autoRefill.setChecked(Boolean.TRUE.equals(balance.getDoAutoRefill()));
            autoRefill.setVisibility(View.VISIBLE);
            autoRefill.setOnCheckedChangeListener(this::setAutoRefill);
            showPurchaseOptions(account.getCreditPurchaseOptions(), this);
            AnalyticsTracker.getInstance().logEvent(new CreditsListImpressionEvent(source));
        });
    }

    /** Asks the rider to confirm the row's purchase; the answer is logged, and a confirmed one is bought. */
    @Override
    public void onOptionSelected(SubscriptionOption option, Integer pos, boolean requestUnselect) {
        DialogUtils.showMessageWithButtons(this, getString(R.string.purchase_confirm, option.getOptionBody(), getPrice(option)),
                getString(R.string.purchase_buy), (dialog, which) -> {
                    logConfirmation(option, pos, PurchaseConfirmationResult.ConfirmResult.INSTANCE);
                    purchase(option, response -> {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RIDE_CREDIT_BALANCE,
                                response.getAccountBalance().getBalanceRideCreditLeft()));
                        finish();
                    });
                },
                getString(R.string.cancel), (dialog, which) ->
                        logConfirmation(option, pos, PurchaseConfirmationResult.CancelResult.INSTANCE), true);
    }

    private void logConfirmation(SubscriptionOption option, int pos, PurchaseConfirmationResult result) {
        AnalyticsTracker.getInstance().logEvent(new CreditsItemPurchaseConfirmationEvent(source, pos,
                option.getId().intValue(), result));
    }

    /** Sends the switch's new state; when the server refuses it, the switch goes back and the error is shown. */
    private void setAutoRefill(CompoundButton button, boolean checked) {
        new SetAutoRefillRequest(getCredentials(), getCityId(), getClientDetails(), checked, response -> {
        }, error -> {
            button.setOnCheckedChangeListener(null);
            button.setChecked(!checked);
            button.setOnCheckedChangeListener(this::setAutoRefill);
            handleApiError(error, null);
        }).send();
    }

    @Override
    protected Screen getPaymentType() {
        return Screen.RideCredit;
    }

    @Override
    public void onPersonaSelected(PersonaType personaType) {
        // the payment row was refreshed for the new profile before this is called
    }

    @Override
    protected void setPaymentVisible(boolean isPaymentVisible) {
        // the row's visibility is all this screen shows of it, and refreshPaymentView sets that
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }
}
