/*
 * Abstract payment activity that binds a ProfilePaymentView to the rider's profile and default
 * payment method, switches the active persona on the server, and runs the credit-purchase screens.
 * onCreate wires the view's click listeners, and onResume or a successful persona update refresh
 * the view through DeviceUtil. A purchase chains getPaymentNonce into a MakePurchaseRequest, and
 * progress_layout stays visible while each request runs. Subclasses supply the screen type, the
 * persona callback, where visibility is stored and whether onResume refreshes.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.OptionSelectListener;
import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.PurchaseResponse;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.analytics.model.Screen;
import via.rider.config.RideStatusHolder;
import via.rider.dialog.AnnouncementDialog;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.PersonaUpdateRequest;
import via.rider.frontend.response.AddCardResult;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;

/**
 * Purpose of this class is to abstract payment functionality
 */
public abstract class ProfilePaymentActivity extends PaymentActivityBase {
    /**
     * Looked up in onCreate, so it is null before that.
     */
    protected ProfilePaymentView paymentView;

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProfilePaymentActivity.class);

    /**
     * An offline tap shows the connectivity alert; an online tap opens the add-payment-method
     * dialog.
     */
    private View.OnClickListener paymentMethodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ConnectivityUtils.isConnected(ProfilePaymentActivity.this)) {
                DialogUtils.showAlert(ProfilePaymentActivity.this);
            } else {
                showPaymentProgress();
            }
        }
    };


    /**
     * When no saved method matches the profile's default id, shows the add-payment-method prompt
     * without a card icon; otherwise it only makes the icon visible.
     */
    private void updatePaymentMethodDisplay() {
        UserProfile profile = DeviceUtil.getProfile();

        if (DeviceUtil.getPaymentMethodById(profile.getDefaultPaymentMethodId()) == null) {
            paymentView.setCreditCardName(getString(R.string.add_payment_method));
            paymentView.setCreditCardIconVisibility(View.GONE);
            paymentView.updatePaymentMethodLayout(false, true);
        } else {
            paymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener profileSelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ConnectivityUtils.isConnected(ProfilePaymentActivity.this)) {
                DialogUtils.showAlert(ProfilePaymentActivity.this);
            } else {
                syncProfile();
            }
        }

    };
    /**
     * Writes the current persona and screen type into the stored profile, then asks the server to
     * switch to that persona. On success it saves the returned profile, refreshes the view and
     * tells the subclass. Without a current persona it does nothing.
     */
    public void syncProfile() {
        UserProfile profileToSave = DeviceUtil.getProfile();
        UserProfile currentPersona = DeviceUtil.getPersona();
        if (currentPersona != null) {
            paymentView.showProgress();

            DeviceUtil.updateProfile(profileToSave, currentPersona, getPaymentType(), RideStatusHolder.getInstance().getRideStatus());

            new PersonaUpdateRequest(
                    getCredentials(),
                    getCityId(),
                    getClientDetails(),
                    currentPersona.getPersonaId(),

                    response -> {
                        paymentView.hideProgress();
                        DeviceUtil.saveProfile(response);
                        refreshPaymentView();
                        onPersonaSelected(currentPersona.getPersonaType());
                    },

                    error -> {
                        paymentView.hideProgress();
                        try {
                            // Rethrown so the catch clauses can dispatch on the error's type: auth
                            // errors go to AuthErrorHandler, other API errors to handleApiError.
                            throw error;

                        } catch (AuthError authError) {
                            AuthErrorHandler.handle(ProfilePaymentActivity.this, authError);
                        } catch (APIError apiError) {
                            handleApiError(error, null);
                        }
                    }
            ).send();
        }
    }

    protected abstract Screen getPaymentType();

    /**
     * @param personaType type of the persona that was updated
     */
    public abstract void onPersonaSelected(PersonaType personaType);

    @NonNull
    protected View.OnClickListener getPaymentMethodClickListener(){
        return paymentMethodClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileSelectionClickListener() {
        return profileSelectionClickListener;
    }

    public void showPaymentProgress() {
        DialogUtils.addPaymentMethod(this, findViewById(R.id.progress_layout));
    }

    public void refreshPaymentView() {
        // DeviceUtil decides visibility from the profile and isPaymentVisible; the result is
        // applied to the view and stored through the subclass before the default-method display is
        // updated.
        boolean paymentVisible = DeviceUtil.updatePaymentView(this, paymentView, false, true, false, isPaymentVisible());
        paymentView.setVisibility(paymentVisible ? View.VISIBLE : View.GONE);

        setPaymentVisible(paymentVisible);
        updatePaymentMethodDisplay();
    }

    protected abstract void setPaymentVisible(boolean isPaymentVisible);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");
        // Only a successful result for request code 14, the code requestWebViewVerification
        // launches with, that carries a card result extra shows a message.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            // If there is a result, let's show it:
            if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                AddCardResult result = (AddCardResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                DialogUtils.showMessage(this, result.getMessage());
            }
        }

        // Passed up so the scanner result under code 3 still reaches PaymentActivityBase.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentView = (ProfilePaymentView) findViewById(R.id.profilePaymentView);

        View paymentMethodInfoWrapper = findViewById(R.id.paymentView);

        // Listeners come from overridable getters, so subclasses can substitute their own.
        paymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        paymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no saved profile there is nothing to show, so the refresh is skipped.
        if (DeviceUtil.getProfile() != null) {
            if (shouldRefreshOnResume()) {
                refreshPaymentView();
            }
        }
    }

    protected boolean isPaymentVisible() {
        // Visible by default; subclasses may override this.
        return Boolean.TRUE;
    }

    protected void showAnnouncement(Announcement announcement) {
        DialogUtils.showAnnouncement(
                this,
                announcement,
                AnnouncementDialog.Type.SKIP_BILLING_PURCHASE,
                null,
                findViewById(R.id.progress_layout));
    }

    /**
     * Fetches the rider's account again, keeps it for the session and hands it on: the purchase
     * screens show what it offers.
     */
    protected void loadAccount(ResponseListener<AccountResponse> onLoaded) {
        View progress = findViewById(R.id.progress_layout);
        progress.setVisibility(View.VISIBLE);
        refreshAccount(account -> {
            progress.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getSession().setAccount(account);
            onLoaded.onResponse(account);
        }, error -> {
            progress.setVisibility(View.GONE);
            handleApiError(error, null);
        }, new RequestFailureInvestigation(getClass(), "loadAccount"));
    }

    /**
     * Shows a row per option in the screen's option list (what it is, its price, what it says); a
     * tapped row is selected through the listener with its position.
     */
    protected void showPurchaseOptions(@Nullable List<SubscriptionOption> options, OptionSelectListener listener) {
        LinearLayout rows = findViewById(R.id.purchase_options);
        // Cleared first, so a repeated call replaces the rows instead of adding to them; a null
        // list leaves the container empty.
        rows.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.purchase_option_padding);
        for (int i = 0; options != null && i < options.size(); i++) {
            SubscriptionOption option = options.get(i);
            // Copied into an effectively final local so the click lambda can capture it.
            int position = i;
            TextView row = new TextView(this);
            row.setPadding(padding, padding, padding, padding);
            // The explanation line is added only when the option has one.
            row.setText(option.getOptionBody() + " – " + getPrice(option)
                    + (option.getOptionExplanation() != null ? "\n" + option.getOptionExplanation() : ""));
            row.setOnClickListener(v -> listener.onOptionSelected(option, position, false));
            rows.addView(row);
        }
    }

    /** The option's price as the rider reads it, e.g. "€18.00". */
    protected String getPrice(SubscriptionOption option) {
        // Uses the device locale's format with the option's currency; Currency.getInstance throws
        // IllegalArgumentException for an unknown currency code.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(option.getCurrency()));
        // Cents are divided by 100.0, so 1850 cents becomes 18.5 before formatting.
        return format.format(option.getAmountToPayInCents() / 100.0);
    }

    /**
     * Buys the option: gets the payment nonce for the purchase (getPaymentNonce), then sends the
     * purchase with the amount the rider was shown, in cents. A refusal is shown: its announcement
     * when it has one, else its message.
     */
    protected void purchase(SubscriptionOption option, ResponseListener<PurchaseResponse> onPurchased) {
        // Cents as a decimal string, e.g. 1800 gives "1800"; the same string goes to both the
        // nonce request and the purchase.
        String amount = String.valueOf(option.getAmountToPayInCents());
        View progress = findViewById(R.id.progress_layout);
        progress.setVisibility(View.VISIBLE);
        // Handles refusals of the purchase request itself; failures before the purchase, such as
        // nonce errors, go to showError below.
        ErrorListener onRefused = error -> {
            progress.setVisibility(View.GONE);
            if (error.getAnnouncement() != null) {
                showAnnouncement(error.getAnnouncement());
            } else {
                handleApiError(error, null);
            }
        };
        // the amount, in cents, and its currency, as the map hands a booking's: Google Pay asks the rider for them
        PaymentAuthorization authorization = new PaymentAuthorization(option.getAmountToPayInCents(), option.getCurrency(), false, true);
        // Registered through addSubscription so it is disposed with the activity; an empty nonce
        // sends the purchase with a null nonce.
        addSubscription(getPaymentNonce(authorization, PaymentAction.PURCHASE_CREDIT, amount).subscribe(
                nonce -> new MakePurchaseRequest(getCredentials(), getCityId(), getClientDetails(), option.getId(), amount,
                        nonce.orElse(null), response -> {
                            progress.setVisibility(View.GONE);
                            onPurchased.onResponse(response);
                        }, onRefused).send(),
                error -> {
                    progress.setVisibility(View.GONE);
                    showError(error, null);
                }));
    }

    /**
     * For payments activities that need this - return true so that the method will refreshPaymentView() from onResume() method when possible.
     */
    protected abstract boolean shouldRefreshOnResume();

}
