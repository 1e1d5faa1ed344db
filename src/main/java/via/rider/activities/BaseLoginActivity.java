package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;

import via.rider.components.CustomEditText;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.KeyboardUtils;

/**
 * The base of the sign-in screen: it keeps the location fix the sign-in is sent with, offers the
 * credential saved from the last sign-in on this device, and the form helpers the screen uses.
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * The credentials store of earlier app versions, dropped with the current one at sign-in.
     */
    protected BaseRepository legacyCredentialsProvider;

    /**
     * The location the sign-in is sent with, once a fix arrived.
     */
    protected GeoPoint loginLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        legacyCredentialsProvider = new BaseRepository(this, "via.rider.repository.LEGACY_CREDENTIALS_PREFS") {
        };
    }

    /**
     * True when the screen signs the rider in without the form (the form is then closed); the base
     * never does, so a screen turns it on itself.
     */
    protected boolean isLoginEnabled() {
        return false;
    }

    /**
     * Keeps the location fix for the sign-in and offers the credential to sign in with: the one
     * given, else the one saved from the last sign-in on this device (the email kept then), else
     * none.
     */
    protected void sendLoginRequest(GeoPoint location, @Nullable Credential credential,
                                    RequestFailureInvestigation investigation) {
        LOGGER.debug("sendLoginRequest: " + investigation);
        loginLocation = location;
        Credential toOffer = credential;
        if (toOffer == null) {
            String lastEmail = loginEmailRepository.getLastLoginEmail();
            if (!TextUtils.isEmpty(lastEmail)) {
                toOffer = new Credential.Builder(lastEmail).build();
            }
        }
        onCredentialRetrieved(toOffer);
    }

    /**
     * The credential to sign in with, or null when none is saved.
     */
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        LOGGER.debug("credential retrieved: " + (credential != null));
    }

    protected String getFieldText(CustomEditText field) {
        return field != null && field.getText() != null ? field.getText().toString().trim() : "";
    }

    protected void setFieldsEnabled(boolean enabled, EditText[] fields) {
        for (EditText field : fields) {
            if (field != null) {
                field.setEnabled(enabled);
            }
        }
    }

    /**
     * Focuses the field after the delay (milliseconds) and opens the keyboard for it.
     */
    protected void requestFieldFocus(CustomEditText field, long delayMillis) {
        if (field == null) {
            return;
        }
        field.postDelayed(() -> {
            if (!isFinishing()) {
                field.requestFocus();
                showKeyboard();
            }
        }, delayMillis);
    }

    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showKeyboard() {
        KeyboardUtils.showKeyboard(this);
    }
}
