package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import tcl.lyon.R;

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
    protected ProfilePaymentView paymentView;

    private static final ViaLogger LOGGER3 = ViaLogger.getLogger(ProfilePaymentActivity.class);

    /**
     * Starts the payment flow only when connected; offline, the user gets an alert instead.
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


    private void updatePaymentMethodDisplay() {
        UserProfile profile = DeviceUtil.getProfile();

        // When the default method id resolves to no stored method, an add-payment prompt is shown
        // with no card icon.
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
     * Updates the local profile for the current persona, then sends the persona update; the server
     * response replaces the saved profile. Nothing happens when no persona is set.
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
                        // Rethrows the error to branch on its type: auth errors go to the auth
                        // handler and API errors to the generic handler. Any other type is caught
                        // by neither catch.
                        try {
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
        // The visibility computed here is both applied to the view and stored through
        // setPaymentVisible.
        boolean paymentVisible = DeviceUtil.updatePaymentView(this, paymentView, false, true, false, isPaymentVisible());
        paymentView.setVisibility(paymentVisible ? View.VISIBLE : View.GONE);

        setPaymentVisible(paymentVisible);
        updatePaymentMethodDisplay();
    }

    protected abstract void setPaymentVisible(boolean isPaymentVisible);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER3.debug("onActivityResult()");
        // Only a successful request code 14, the web payment launch, shows the added-card message.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            // If there is a result, let's show it:
            if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                AddCardResult result = (AddCardResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                DialogUtils.showMessage(this, result.getMessage());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which is expected to set the layout; without a layout
        // this lookup is null.
        paymentView = (ProfilePaymentView) findViewById(R.id.profilePaymentView);

        View paymentMethodInfoWrapper = findViewById(R.id.paymentView);

        paymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        paymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped before any profile exists, since the refresh reads the profile.
        if (DeviceUtil.getProfile() != null) {
            if (shouldRefreshOnResume()) {
                refreshPaymentView();
            }
        }
    }

    protected boolean isPaymentVisible() {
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
     * For payments activities that need this - return true so that the method will refreshPaymentView() from onResume() method when possible.
     */
    protected abstract boolean shouldRefreshOnResume();

}
