package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;

import via.rider.analytics.model.Screen;
import via.rider.callbacks.OptionSelectListener;
import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.ride.subscription.ActiveSubscription;
import via.rider.util.DialogUtils;

/**
 * The rider's ride passes (menu, the subscription-required error's offer and deep link): the pass
 * the rider holds, the profile and payment method passes are bought with, and the passes the
 * account offers. A row confirmed is bought, and the screen then shows the pass; a deep link naming
 * a pass (purchase_subscription_id) asks at once to buy it.
 */
public class ViaPassActivity extends ProfilePaymentActivity implements OptionSelectListener {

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
        return "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.textView_toolbar_title);
        // a title the server configured for the screen stays
        if (title.getText().length() == 0) {
            title.setText(R.string.screen_title_via_pass);
        }
        loadAccount(account -> {
            showPasses(account);
            List<SubscriptionOption> options = account.getSubscriptionPurchaseOptions();
            String linked = getIntent().getStringExtra("purchase_subscription_id");
            for (int i = 0; linked != null && options != null && i < options.size(); i++) {
                if (linked.equals(String.valueOf(options.get(i).getId()))) {
                    onOptionSelected(options.get(i), i, false);
                }
            }
        });
    }

    /** The pass the rider holds (or that there is none) and the passes to buy. */
    private void showPasses(AccountResponse account) {
        ActiveSubscription pass = account.getRiderAccount().getActiveSubscription();
        ((TextView) findViewById(R.id.purchase_status)).setText(pass == null ? getString(R.string.via_pass_none)
                : getString(R.string.via_pass_active, pass.getName(),
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(pass.getExpirationTs() * 1000))));
        showPurchaseOptions(account.getSubscriptionPurchaseOptions(), this);
    }

    /** Asks the rider to confirm the pass; a confirmed one is bought, shown, and the purchase's message is the result. */
    @Override
    public void onOptionSelected(SubscriptionOption option, Integer pos, boolean requestUnselect) {
        DialogUtils.showMessageWithButtons(this, getString(R.string.purchase_confirm, option.getOptionBody(), getPrice(option)),
                getString(R.string.purchase_buy), (dialog, which) -> purchase(option, response -> {
                    setResult(RESULT_OK, new Intent().putExtra(RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE, response.getMessage()));
                    loadAccount(this::showPasses);
                }), getString(R.string.cancel), null, true);
    }

    @Override
    protected Screen getPaymentType() {
        return Screen.ViaPass;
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
