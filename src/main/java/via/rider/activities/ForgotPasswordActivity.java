/*
 * Fills the email field with the last email used to sign in. On send, it checks that the trimmed
 * field is not empty and that the device is online before making the request. The call is built by
 * an anonymous BaseRequest whose createCall hands back the API's forgot-password call. On success,
 * the screen returns RESULT_OK with EXTRA_SMS_SENT set and closes; on failure, it shows the error
 * and stays open.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import retrofit2.Call;
import tcl.lyon.R;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PasswordForgotRequest;
import via.rider.frontend.response.PasswordForgotResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Asking for a new password (from the login page): the account's email goes to the server, which
 * sends the rider a message to set a new one; the screen then closes and tells the login page so
 * (EXTRA_SMS_SENT).
 */
public class ForgotPasswordActivity extends BaseActivity {

    public static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";

    private EditText emailField;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_forgot_password;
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
    protected int getBackDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailField = findViewById(R.id.forgot_password_email);
        // Prefilled so a rider who has already signed in on this device does not retype the email.
        emailField.setText(loginEmailRepository.getLastLoginEmail());
        findViewById(R.id.forgot_password_send).setOnClickListener(v -> sendPasswordForgot());
    }

    private void sendPasswordForgot() {
        String email = emailField.getText().toString().trim();
        // A blank or whitespace-only entry is marked on the field itself, and no request is sent.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            return;
        }
        // The connectivity check comes before setLoading, so the rider is not left with a spinner
        // when offline.
        if (!ConnectivityUtils.isConnected(this)) {
            showMessage(getString(R.string.no_connection_error), null, false);
            return;
        }
        setLoading(true);
        new BaseRequest<PasswordForgotResponse, PasswordForgotRequest>(
                new PasswordForgotRequest(null, getCityId(), getClientDetails(), email),
                response -> {
                    setLoading(false);
                    // The extra is always true on success; the login page learns that the message
                    // went out from it.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_SMS_SENT, true));
                    finish();
                },
                error -> {
                    setLoading(false);
                    // Loading is cleared and the screen stays open, so the rider can correct the
                    // email and send again.
                    showError(error, null);
                }) {
            @Override
            protected Call<PasswordForgotResponse> createCall(PasswordForgotRequest request) {
                // Supplies the actual network call; BaseRequest's send runs it and routes the
                // result to the two callbacks above.
                return getApi(ViaApi.class).forgotPassword(request);
            }
        }.send();
    }
}
