/*
 * Runs the sign-in screen. It offers up to three login paths, each switched on by an intent flag:
 * an email and password form, a Google sign-in button and a web SSO button. onCreate reads the
 * flags, drops any stored credentials and then builds each section in a fixed order. The form path
 * validates its fields, waits for a location fix and sends a manual login request; on success it
 * saves credentials and opens the home screen. The Google path turns an ID token from
 * onActivityResult into an external login that leads to home or to sign-up. While a request is
 * out, setLoginInProgress hides every shown section behind the status view.
 */
package via.rider.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import java.util.UUID;

import tcl.lyon.R;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.ride.RideError;
import via.rider.frontend.account.WebLoginConfig;
import via.rider.frontend.booking.account.ExistingUser;
import via.rider.frontend.booking.account.NewUserDetails;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ExternalLoginRequest;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.frontend.response.ExternalLoginResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.UserHelpInfo;
import via.rider.model.LoginMethod;
import via.rider.model.login.GoogleSignInViewModel;
import via.rider.config.AppConfig;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.LocationManager;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginNavigator;
import via.rider.util.ErrorHandler;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DeviceUtils;
import via.rider.util.LoginAnalytics;

/**
 * The Saripaar validator calls back onValidationSucceeded or onValidationFailed on this activity.
 * Both form fields report focus changes here so their labels and hints can be updated.
 */
public class LoginActivity extends BaseLoginActivity implements Validator.ValidationListener, View.OnFocusChangeListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(LoginActivity.class);
    /**
     * Sent with the impression event in every onStart, and carried across recreation through the
     * saved instance state.
     */
    private LoginScreenImpressionEvent.LoginScreenSource loginEntryPoint;
    private UserHelpInfoRepository userHelpInfoRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private CustomTextView loginHeader;
    private CustomTextView nextButton;
    /**
     * Saripaar reads these annotations when validate() runs; the order values make the email check
     * run before the password check.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    // Input Fields
    private CustomEditText emailField;
    @Password(order = 3, messageResId = R.string.error_field_required)
    private CustomEditText passwordField;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    private Validator validator;
    private TextView loginStatusMessage;
    private CustomButton extraLoginButton;
    private View bottomLayout;
    private TextView toolbarTitle;
    /**
     * Natural height of the legacy header. It is measured only in setupLoginForm, so it stays 0
     * when the legacy form is hidden, and animateHeader then has nothing to animate.
     */
    private int headerHeight;
    /**
     * Kept in a field so onDestroy can end an animation that is still running.
     */
    private ValueAnimator headerAnimator;
    private View loginForm;
    private View dontHaveAccountLink;
    private View forgotPasswordLink;
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The email field's enabled state is changed only while that field has focus.
            if (ObjectUtils.resolveOrElse(() -> emailField.hasFocus(), false)) {
                setFieldsEnabled(!isLoginEnabled(), new EditText[]{emailField});
            }

            boolean areCredentialsEntered = emailField != null && passwordField != null && emailField.length() > 0 && passwordField.length() > 0;
            nextButton.setContentDescription(getString(areCredentialsEntered ? R.string.next : R.string.talkback_login_btn_login_disabled));
            nextButton.setEnabled(areCredentialsEntered);
            extraLoginButton.setEnabled(areCredentialsEntered);
            extraLoginButton.setContentDescription(getString(areCredentialsEntered ? R.string.talkback_login_btn_login_enabled : R.string.talkback_login_btn_login_disabled));
        }
    };
    /**
     * Shared by the toolbar Next button and the extra login button. Both are made unclickable
     * before validation so a second tap cannot start another attempt; every failure path calls
     * resetClickableState to undo this.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextButton.setClickable(false);
            extraLoginButton.setClickable(false);
            validator.validate();
        }
    };
    /**
     * The three display flags come from intent extras and stay false when an extra is absent.
     */
    private boolean showLegacy;
    private boolean showWebSso;
    private LinearLayout googleSignInContainer;
    private boolean showNativeSso;
    private LinearLayout webLoginContainer;
    private LinearLayout webLoginButton;

    /**
     * The extra keys written here must match the ones readIntentExtras looks up.
     */
    public static Intent newIntent(Context context, LoginScreenImpressionEvent.LoginScreenSource loginEntryPoint, boolean showLegacy, boolean showWebSso, boolean showNativeSso) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_entry_point", loginEntryPoint);
        intent.putExtra("via.rider.activities.show_legacy", showLegacy);
        intent.putExtra("via.rider.activities.show_web_sso", showWebSso);
        intent.putExtra("via.rider.activities.show_native_sso", showNativeSso);
        return intent;
    }

    final void resetClickableState() {
        nextButton.setClickable(true);
        extraLoginButton.setClickable(true);
    }

    /**
     * Each field is set only when its key is present, so any missing extra leaves that field at
     * its default (null or false).
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey("login_entry_point")) {
                    loginEntryPoint = (LoginScreenImpressionEvent.LoginScreenSource) getIntent().getSerializableExtra("login_entry_point");
                }

                if (extras.containsKey("via.rider.activities.show_legacy")) {
                    showLegacy = getIntent().getBooleanExtra("via.rider.activities.show_legacy", false);
                }

                if (extras.containsKey("via.rider.activities.show_web_sso")) {
                    showWebSso = getIntent().getBooleanExtra("via.rider.activities.show_web_sso", false);
                }

                if (extras.containsKey("via.rider.activities.show_native_sso")) {
                    showNativeSso = getIntent().getBooleanExtra("via.rider.activities.show_native_sso", false);
                }
            }
        }
    }

    /**
     * When the feature is on, the bottom layout is hidden while the soft keyboard is open and
     * shown again when it closes; when the feature is off, it stays hidden.
     */
    private void setupBottomLayout() {
        bottomLayout = findViewById(R.id.ivLoginBottomLayout);

        if (AppConfig.Feature.isEnabled()) {
            DeviceUtils.observeKeyboard(this, (opened, height) -> bottomLayout.setVisibility(opened ? View.GONE : View.VISIBLE));
        } else {
            // Hide bottom layout.
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The Google button is wired only when native SSO is on. Its click starts the sign-in intent
     * with the web client key, and the result comes back to onActivityResult.
     */
    private void setupGoogleSignIn() {
        googleSignInContainer = findViewById(R.id.googleSignInContainer);

        if (!showNativeSso) {
            googleSignInContainer.setVisibility(View.GONE);
        } else {
            // Moves the button to the top of its container when the legacy form is also shown and
            // web SSO is not.
            if (shouldShowGoogleSignIn()) {
                googleSignInContainer.setGravity(Gravity.TOP);
            }

            findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String signInWebClientKey = LoginNavigator.createLoginState().getIdmIntegration().getWebClientKey();
                    // 17 is the Google sign-in request code handled in onActivityResult
                    ViewModelProviders.of(LoginActivity.this).get(GoogleSignInViewModel.class).signInWithIntent(LoginActivity.this, signInWebClientKey, 17);
                }
            });

            // Make Google SSO visible
            googleSignInContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The field views, validator, links and header height are set up only when showLegacy is true;
     * otherwise emailField, passwordField, the labels, validator and loginStatusMessage stay null.
     */
    private void setupLoginForm() {
        loginHeader = findViewById(R.id.tvLoginHeader);
        loginForm = findViewById(R.id.login_form);

        // Hide/Show the legacy login header and form
        loginHeader.setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        loginForm.setVisibility(showLegacy ? View.VISIBLE : View.GONE);

        if (showLegacy) {
            loginHeader.setVisibility(View.VISIBLE);
            loginForm.setVisibility(View.VISIBLE);

            emailLabel = findViewById(R.id.tvLabelEmail);
            passwordLabel = findViewById(R.id.tvLabelPassword);
            emailField = findViewById(R.id.etEmail);
            passwordField = findViewById(R.id.etPassword);
            emailField.setOnFocusChangeListener(this);
            passwordField.setOnFocusChangeListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
            }

            // Pre-fills the email from the launching intent and falls back to the last saved login
            // email when that extra is empty or missing.
            emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));
            if (emailField.getText().toString().isEmpty()) {
                emailField.setText(loginEmailRepository.getLastLoginEmail());
            }

            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            // If an email is already filled in, the cursor starts in the password field.
            if (!emailField.getText().toString().isEmpty()) {
                passwordField.requestFocus();
            }
            passwordField.setOnEditorActionListener((v, actionId, event) -> {
                // The IME action with id R.id.login, or IME_NULL from a hardware enter key, starts
                // validation just as the buttons do.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    validator.validate();
                    return true;
                }
                return false;
            });

            // These content descriptions are set only on API level 16 and below.
            if (Build.VERSION.SDK_INT <= 16) {
                emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
                passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
            }

            findViewById(R.id.login_status);
            loginStatusMessage = findViewById(R.id.login_status_message);
            validator = new Validator(this);
            validator.setValidationListener(this);

            extraLoginButton = findViewById(R.id.btnExtraLogin);
            extraLoginButton.setOnClickListener(clickListener);

            // measure(0, 0) uses an unspecified measure spec, so the measured height is the
            // header's natural height. animateHeader later uses it as the expanded size.
            loginHeader.measure(0, 0);
            headerHeight = loginHeader.getMeasuredHeight();

            forgotPasswordLink = findViewById(R.id.forgot_password_link);
            forgotPasswordLink.setOnClickListener(v -> openForgotPassword());
            dontHaveAccountLink = findViewById(R.id.dont_have_account_link);
            dontHaveAccountLink.setOnClickListener(v -> {
                if (ConnectivityUtils.isConnected(LoginActivity.this)) {
                    openSignUp();
                } else {
                    DialogUtils.showConnectionDialog(this, (DialogInterface.OnClickListener) null);
                }
            });

            emailField.addTextChangedListener(textWatcher);
            passwordField.addTextChangedListener(textWatcher);

            // When isLoginEnabled is true, the email field is disabled and the form is hidden.
            // Otherwise the field is enabled and focus goes after 300 ms to the email field if it
            // is empty, else to the password field.
            if (isLoginEnabled()) {
                setFieldsEnabled(false, new EditText[]{emailField});
                hideView(loginForm);
            } else {
                setFieldsEnabled(true, new EditText[]{emailField});
                requestFieldFocus(isEmailEmpty() ? emailField : passwordField, 300L);
            }
        }
    }

    /**
     * Runs on every onCreate, so reaching this screen always drops both credential stores and
     * clears the email-resent flag.
     */
    private void initRepositories() {
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);

        // Clear credentials when we get here.
        credentialsRepository.drop();
        legacyCredentialsProvider.drop();
        emailVerificationRepository.setEmailResent(false);
    }

    /**
     * Must run before setupWebLogin and before any text change, because those write toolbarTitle
     * and nextButton.
     */
    private void setupToolbar() {
        toolbarTitle = findViewById(R.id.textView_toolbar_title);
        nextButton = findViewById(R.id.tvNext);

        // Hide/Show next button
        nextButton.setVisibility(showLegacy ? View.VISIBLE : View.INVISIBLE);

        if (showLegacy) {
            nextButton.setOnClickListener(clickListener);
            nextButton.setClickable(true);
        }
    }

    private void setupWebLogin() {
        webLoginContainer = findViewById(R.id.llWebLoginContainer);
        // Looked up again here so the button reference exists even when the legacy form was never
        // built.
        extraLoginButton = findViewById(R.id.btnExtraLogin);

        if (showWebSso) {
            LoginNavigator.LoginState loginState = LoginNavigator.createLoginState();
            WebLoginConfig webLoginConfig = loginState.getIntegration();
            String webLoginBtnTitle = loginState.getIntegrationName();

            // The web section is shown only when a WebLoginConfig exists. With web SSO on but no
            // config, the container and toolbar title are left as the layout defines them.
            if (webLoginConfig != null) {
                extraLoginButton.setVisibility(View.VISIBLE);

                toolbarTitle.setText(getString(R.string.login_options));
                webLoginContainer.setVisibility(View.VISIBLE);

                webLoginButton = findViewById(R.id.llWebLoginBtn);

                webLoginButton.setOnClickListener((v) -> LoginNavigator.loginWithIntegration(this, webLoginConfig, webLoginBtnTitle));

                // Observe keyboard availability to hide/show header
                DeviceUtils.observeKeyboard(this, (opened, height) -> animateHeader(headerHeight, opened));
            }
        } else {
            // Hide login container if web login is disabled
            webLoginContainer.setVisibility(View.GONE);
            extraLoginButton.setVisibility(View.GONE);
            toolbarTitle.setText(getString(R.string.login));
        }
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(getFieldText(emailField));
    }

    /**
     * @return true if the legacy login form and native SSO are shown while web SSO is not.
     */
    private boolean shouldShowGoogleSignIn() {
        return (showLegacy && showNativeSso && !showWebSso);
    }

    /**
     * Adds one condition to the base rule: the email must also be empty. For example, if the base
     * returns true but the email holds "x", the result is false.
     */
    @Override
    protected boolean isLoginEnabled() {
        return super.isLoginEnabled() && isEmailEmpty();
    }

    /**
     * Reads the flag that onActivityResult copies into this activity's intent after the
     * forgot-password screen returns.
     */
    private boolean wasSmsSent() {
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }

    @Override
    protected int getBackDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }

    @Override
    public int getLayoutResource() {
        return (R.layout.login);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Forgot password
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is stored in this activity's own intent so that openHomeWithMessage
                    // can later pass it on to the home screen.
                    getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
                }
                break;
            // Google sign-in
            case 17:
                // The result code is not checked; a failed or cancelled sign-in shows up as an
                // ApiException when handleGoogleSignInResult calls getResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
                break;
            default:
                break;
        }
        // The base class receives every result after the local handling, including codes this
        // switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be read before the views are built, since every setup step branches on the
        // flags.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initRepositories();
        initViews();
    }

    /**
     * Order matters: setupToolbar assigns toolbarTitle and nextButton, which setupWebLogin and the
     * text watcher use, and setupLoginForm measures headerHeight before setupWebLogin registers
     * the keyboard observer that animates with it.
     */
    private void initViews() {
        setupToolbar();
        setupLoginForm();
        setupGoogleSignIn();
        setupWebLogin();
        setupBottomLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // end() jumps the animator to its final value, which stops further height updates to the
        // header.
        if (headerAnimator != null && headerAnimator.isRunning()) {
            headerAnimator.end();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showKeyboardForFocus(view);
        }

        // Called on every focus change of either form field, whether focus was gained or lost.
        updateFieldHints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause lets the next visit pre-fill the email through getLastLoginEmail.
        if (loginEmailRepository != null && emailField != null) {
            loginEmailRepository.save(emailField.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loginEntryPoint = (LoginScreenImpressionEvent.LoginScreenSource) savedInstanceState.getSerializable("login_entry_point");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the entry point and two flags are saved; onCreate still reads the flags from the
        // intent extras.
        outState.putSerializable("login_entry_point", loginEntryPoint);
        outState.putBoolean("via.rider.activities.show_native_sso", showNativeSso);
        outState.putBoolean("via.rider.activities.show_legacy", showLegacy);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on each onStart, so coming back from another screen counts as a new impression.
        AnalyticsTracker.getInstance().logEvent(new LoginScreenImpressionEvent(loginEntryPoint));
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Undoes the unclickable state set by clickListener so the user can try again.
        resetClickableState();

        String message = failedRule.getFailureMessage();
        // An EditText gets focus and an inline error; any other view gets the message as a toast.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // When offline, a connection dialog appears and its button restores clickability; no
        // request is sent.
        if (ConnectivityUtils.isConnected(this)) {
            KeyboardUtils.hideKeyboard(this);
            loginStatusMessage.setText(R.string.login_progress_logging_in);
            setLoginInProgress(true);
            // The manual login request is sent only from inside this callback, so nothing goes out
            // until LocationManager delivers a location.
            LocationManager.getInstance().addLocationCallback(new LocationManager.Callback() {
                @Override
                public void onLocation(GeoPoint location) {
                    requestManualLogin(location);
                }
            });
        } else {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> resetClickableState());
        }
    }

    private void showKeyboardForFocus(@NonNull View view) {
        if (view.getId() == R.id.etEmail && isEmailEmpty()) {
            // The keyboard is opened here only for an empty email field that does not show the
            // soft input on its own when focused.
            if (view instanceof EditText && !((EditText) view).getShowSoftInputOnFocus()) {
                showKeyboard();
            }
        }
    }

    private void updateFieldHints() {
        // A label shows while its field has text or focus. The hint is blanked while the field is
        // focused so the label stands in for it.
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.GONE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ? View.VISIBLE : View.GONE);
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    /**
     * An existing account is checked before a new account, and an error comes last; a null
     * response is handled as an error with no details.
     */
    private void handleLoginResult(ExternalLoginResponse externalLoginResponse) {
        if (externalLoginResponse != null) {

            if (externalLoginResponse.getExistingRiderAccount() != null) {
                onExistingUser(externalLoginResponse.getExistingRiderAccount());
            } else if (externalLoginResponse.getNewRiderAccount() != null) {
                onNewUser(externalLoginResponse.getNewRiderAccount());
            } else {
                handleLoginError(externalLoginResponse.getError());
            }
        } else {
            handleLoginError(null);
        }

    }

    private void animateHeader(int headerHeight, boolean hasFocus) {
        // For example, with headerHeight 120 and hasFocus true, the height runs from 120 down to 0
        // over 100 ms; with hasFocus false, it runs from 0 back up to 120.
        headerAnimator = ValueAnimator.ofInt(hasFocus ? headerHeight : 0, hasFocus ? 0 : headerHeight);
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.addUpdateListener((valueAnimator) -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            // Each frame writes the height into the layout params and requests a layout, because a
            // changed params object is not re-measured on its own.
            loginHeader.getLayoutParams().height = animatedValue;
            loginHeader.requestLayout();
        });
        headerAnimator.setDuration(100);
        headerAnimator.start();
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        super.onCredentialRetrieved(credential);

        // A credential with an id fills the email and moves focus to the password if that is
        // empty. An id-less credential moves focus to the email only if the email is empty. With
        // no credential at all, the email field is enabled and focused.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());

                if (TextUtils.isEmpty(getFieldText(passwordField))) {
                    requestFieldFocus(passwordField, 300L);
                }
            } else if (TextUtils.isEmpty(getFieldText(emailField))) {
                requestFieldFocus(emailField, 300L);
            }
        } else {
            setFieldsEnabled(true, new EditText[]{emailField});
            requestFieldFocus(emailField, 300L);
        }
    }

    private void setLoginInProgress(boolean inProgress) {
        if (showLegacy) {
            findViewById(R.id.login_form).setVisibility(inProgress ? View.GONE : View.VISIBLE);
        }

        // The web container is toggled only when the extra login button is visible, which
        // setupWebLogin allows only when a web config exists.
        if (showWebSso && findViewById(R.id.btnExtraLogin).getVisibility() == View.VISIBLE) {
            webLoginContainer.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        }

        if (showNativeSso) {
            googleSignInContainer.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        }

        // The status view is always shown in the opposite state to the login sections.
        findViewById(R.id.login_status).setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            // With an empty token only an error is logged; progress is not shown and no request is
            // sent.
            if (!TextUtils.isEmpty(idToken)) {
                // Only the token's length is logged, never the token itself.
                LOGGER.info("Login Activity: signInResult:idToken length: " + idToken.length());
                setLoginInProgress(true);
                // The token is exchanged under the "IDM_GOOGLE" provider name. The success
                // callback routes through handleLoginResult; the error callback restores the
                // sections and shows the error.
                ExternalLoginRequest externalLoginRequest = new ExternalLoginRequest(null, getCityId(), getClientDetails(), "IDM_GOOGLE", idToken,
                        (externalLoginValidateResponse) -> {
                            LOGGER.info("Login Activity: externalLoginValidateResponse: " + externalLoginValidateResponse);
                            if (externalLoginValidateResponse != null) {
                                handleLoginResult(externalLoginValidateResponse);
                            }
                        },
                        (error) -> {
                            LOGGER.error("Login Activity: ExternalLoginValidateRequest error", error);
                            setLoginInProgress(false);
                            showError(error, null);
                        });

                externalLoginRequest.send();
            } else {
                LOGGER.error("Login Activity: signInResult:idToken is empty");
            }
        } catch (ApiException e) {
            LOGGER.info("Login Activity: signInResult:failed code=" + e.getStatusCode());
            // Only SIGN_IN_FAILED opens the error dialog; any other status code, such as a
            // cancellation, is only logged.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                showGoogleSignInError();
            }
        }
    }

    private void showGoogleSignInError() {
        DialogUtils.showMessageWithButton(this, LoginNavigator.createLoginState().getLoginErrorMessage(), null);
    }

    /**
     * A new external account goes to sign-up carrying the provider's profile details, and finish()
     * takes this screen off the back stack.
     */
    private void onNewUser(NewUserDetails newUserDetails) {
        LOGGER.debug("LoginActivity: onNewUser " + newUserDetails);
        ViewModelProviders.of(this).get(GoogleSignInViewModel.class).logSsoSuccess(true, "manual", "IDM_GOOGLE");

        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", newUserDetails.getExternalLoginDetails());
        intent.putExtra("missing_details_message", newUserDetails.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("overrideBlockSignup", newUserDetails.getOverrideBlockSignup());
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(
                newUserDetails.getFirstName(),
                newUserDetails.getLastName(),
                newUserDetails.getPhoneNumber(),
                newUserDetails.getEmail(),
                UUID.randomUUID().toString(),
                "",
                newUserDetails.getCountryCode()));
        launchActivity(intent);
        finish();

    }

    /**
     * The view model is handed the existing account together with the credential and email stores
     * before the home screen opens.
     */
    private void onExistingUser(ExistingUser existingUser) {
        LOGGER.debug("LoginActivity: onExistingUser " + existingUser);
        ViewModelProviders.of(this).get(GoogleSignInViewModel.class).onExistingUser(this, existingUser,
                credentialsRepository,
                loginEmailRepository);

        ViewModelProviders.of(this).get(GoogleSignInViewModel.class).logSsoSuccess(false, "manual", "IDM_GOOGLE");

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so no finish()
        // call is needed here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A pending proposal deeplink from the launching intent is passed through to the home
        // screen.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        launchActivity(intent);
    }

    private void handleLoginError(@Nullable RideError loginError) {
        // The login sections are restored here; error reporting is left to the view model. A null
        // error comes from a null login response.
        setLoginInProgress(false);
        ViewModelProviders.of(this).get(GoogleSignInViewModel.class).onWebLoginError(loginError, this, null);
    }

    private void openSignUp() {
        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        intent.putExtra("is_idm_login_extra", false);

        launchActivity(intent);
    }

    /**
     * Request code 1 is matched in onActivityResult to capture the SMS-sent flag.
     */
    private void openForgotPassword() {
        AnalyticsLogger.logCustomEvent("signup_forgot_password_click", MParticle.EventType.Other);
        launchActivityForResult(new Intent(this, ForgotPasswordActivity.class), 1);
    }

    /**
     * A null message is simply not added as an extra. The SMS-sent flag is always added, and it is
     * false unless the forgot-password screen returned one.
     */
    private void openHomeWithMessage(final String message) {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (message != null) {
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", message);
        }

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        intent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", wasSmsSent());

        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(intent);
    }

    private void requestManualLogin(final GeoPoint loc) {

        // The fields are read when the location arrives rather than when validation passed, so any
        // edits made in between are included.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        AnalyticsLogger.logCustomEvent("manual_login_attempt_click");

        ManualLoginRequest request = new ManualLoginRequest(email, password, getCityId(), getClientDetails(), loc, (response) -> {
            LoginAnalytics.log(LoginMethod.MANUAL, email, response.getWhoAmI().getId().toString());
            if (AppConfig.Analytics.isAppsFlyerEnabled()) {
                com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId("" + response.getWhoAmI().getId());
            }

            // On a user's first login on this device, a help record is created with showHelp set
            // to false.
            UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(response.getWhoAmI().getId());
            if (userHelpInfo == null) {
                userHelpInfo = new UserHelpInfo(response.getWhoAmI().getId());
                userHelpInfo.setShowHelp(false);
                userHelpInfoRepository.add(userHelpInfo);
            }

            // Credentials are saved before the home screen starts so that it finds a signed-in
            // user.
            credentialsRepository.saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());

            // The login is marked as non-IDM and the email is saved for the next pre-fill.
            loginEmailRepository.setIsIdmLogin(false);
            loginEmailRepository.save(email);

            openHomeWithMessage(response.getMessage());

            if (AppConfig.Analytics.isLeanplumEnabled()) {
                // leanplum user ID
                Leanplum.setUserId(String.valueOf(response.getWhoAmI().getId()));
                LOGGER.debug("requestLogin() Leanplum.setUserId(" + response.getWhoAmI().getId() + ")");
                Leanplum.forceContentUpdate();
            }
        }, (error) -> {
            // Every error path first brings back the hidden login sections.
            setLoginInProgress(false);

            try {
                // The catch clauses below handle the typed errors that ErrorHandler.handle throws
                // back when it does not deal with them itself.
                ErrorHandler.handle(this, error, ((dialog, which) -> resetClickableState()));
            } catch (AuthError authError) {
                // On an auth error, dismissing the dialog clears the password and puts the cursor
                // back in it with the keyboard open, ready for another try.
                String message = error.getMessage();
                DialogUtils.showMessageWithButton(this, message,
                        (dialog, which) -> {
                            resetClickableState();
                            passwordField.getText().clear();
                            passwordField.requestFocus();
                            KeyboardUtils.showKeyboard(this);
                        });
            } catch (APIError apiError) {
                LOGGER.error("LoginActivity.requestLogin.onErrorResponse APIError: " + apiError.getClass().toString() + " + e.getMessage(): " + apiError.getMessage());
                // The generic error dialog appears only when AnnouncementHandler reports that it
                // did not handle the error.
                if (!AnnouncementHandler.handle(this, apiError, new LoginDialogListener(this))) {
                    showError(apiError, ((dialog, which) -> resetClickableState()));
                }
            } catch (Throwable t) {
                // Any other failure only restores clickability, with no message shown.
                resetClickableState();
            }

        });
        request.send();
    }

    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);

        // Once the API client connects, the base login request is sent with the next location. It
        // carries a failure-investigation tag naming this class and "onApiClientConnected".
        LocationManager.getInstance().addLocationCallback(new LocationManager.Callback() {
            @Override
            public void onLocation(GeoPoint loc) {
                sendLoginRequest(loc, null, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        });

    }

    @Override
    public void onGoogleApiConnectionFailed(ConnectionResult connectionResult) {
        super.onGoogleApiConnectionFailed(connectionResult);

        LOGGER.error("onConnectionFailed()");
        // A resolvable failure starts its resolution screen under request code 9000; one that
        // cannot be resolved is only logged with its error code.
        if (connectionResult.hasResolution()) {
            try {

                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.error("connection failed: " + e);
            }
        } else {
            LOGGER.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }
}
