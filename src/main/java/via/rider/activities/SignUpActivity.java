/*
 * Collects a new rider's details, checks them on the device, then asks the server in two steps
 * before handing over to the code screen. onCreate binds the fields, picks the country, prefills
 * from a profile deeplink, registers the validation rules and wires the buttons. The next button
 * only starts validation, and the validator's callbacks do the rest. onValidationSucceeded builds
 * the phone and profile and sends an availability check. Only when the e-mail is free does it
 * request a code, whose success opens the code screen. Every refusal ends in onRefused. The
 * country field, written only by showCountry, feeds the country row, the prefill and the phone
 * number sent.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Rules;
import com.mobsandgeeks.saripaar.Validator;

import tcl.lyon.R;

import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.legal.LegalClickEvent;
import via.rider.analytics.event.legal.PolicyClickEvent;
import via.rider.analytics.event.legal.TermsClickEvent;
import via.rider.analytics.event.signup.AlreadyHaveAccountClickEvent;
import via.rider.analytics.event.signup.SignUpInfoNextEvent;
import via.rider.analytics.event.signup.SignUpRiderInfoEvent;
import via.rider.analytics.event.signup.SignupRiderInfoFailureEvent;
import via.rider.entities.Country;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.profile.PersonName;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.CheckAvailabilityRequest;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.ProfileDeeplink;
import via.rider.model.VerificationFlow;
import via.rider.util.CountryUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.DialogUtils;
import via.rider.util.ImageUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Creating an account (from the login page, also with the details of a new single-sign-on user):
 * the rider's photo, name, e-mail, password and phone, checked here first; the server then checks
 * that the e-mail is free and sends a code to the phone, which the code screen verifies before it
 * creates the account. The country of the phone number starts as the one the device is in and is
 * changed in the country picker.
 */
public class SignUpActivity extends PhotoPickerActivity implements Validator.ValidationListener {

    /**
     * Set only by showCountry. fillIn and onValidationSucceeded read it for the calling code.
     */
    private Country country;
    private TextView countryView;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText phoneField;
    private View progressView;
    private Validator validator;
    /** A single-sign-on rider signs in through the provider, so no password is asked for. */
    private boolean isIdmLogin;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_sign_up;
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
    protected String getScreenName() {
        return "sign_up";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo view comes from the parent and is restored from the saved state.
        initPhotoView(savedInstanceState);
        firstNameField = findViewById(R.id.sign_up_first_name);
        lastNameField = findViewById(R.id.sign_up_last_name);
        emailField = findViewById(R.id.sign_up_email);
        passwordField = findViewById(R.id.sign_up_password);
        phoneField = findViewById(R.id.sign_up_phone);
        progressView = findViewById(R.id.progress_layout);
        countryView = findViewById(R.id.sign_up_country);
        // Must run before fillIn, which reads country when it trims the deeplink's phone.
        showCountry(CountryUtils.detectCountry(this));
        // Request code 1 is matched in onActivityResult. The current country is passed so the
        // picker can show it.
        countryView.setOnClickListener(v -> launchActivityForResult(new Intent(this, CountrySearchActivity.class)
                .putExtra("original.country.extra", country), 1));

        isIdmLogin = getIntent().getBooleanExtra("is_idm_login_extra", false);
        // A single-sign-on rider's password field is hidden, and its rule is not registered below.
        passwordField.setVisibility(isIdmLogin ? View.GONE : View.VISIBLE);
        String missingDetails = getIntent().getStringExtra("missing_details_message");
        // The message row appears only when the extra has text.
        if (!TextUtils.isEmpty(missingDetails)) {
            TextView missingDetailsView = findViewById(R.id.sign_up_missing_details);
            missingDetailsView.setText(missingDetails);
            missingDetailsView.setVisibility(View.VISIBLE);
        }
        ProfileDeeplink deeplink = (ProfileDeeplink) getIntent().getSerializableExtra("profile_deeplink_extra");
        if (deeplink != null) {
            fillIn(deeplink);
        }
        // The event records whether the screen opened with prefilled details.
        AnalyticsTracker.getInstance().logEvent(new SignUpRiderInfoEvent(deeplink != null));

        validator = new Validator(this);
        validator.setValidationListener(this);
        // Each rule's message is the text onValidationFailed shows on the field that failed.
        validator.put(firstNameField, Rules.required(getString(R.string.error_field_required), true));
        validator.put(lastNameField, Rules.required(getString(R.string.error_field_required), true));
        validator.put(emailField, Rules.regex(getString(R.string.error_invalid_email), Rules.REGEX_EMAIL, true));
        if (!isIdmLogin) {
            // A password shorter than 6 characters fails.
            validator.put(passwordField, Rules.minLength(getString(R.string.error_invalid_password), 6, false));
        }
        // Reads as an optional 0, then a digit from 1 to 9, then 5 to 13 more digits. For example,
        // 0612345678 fits, while 0012345 does not, because the digit after the optional 0 may not
        // be 0.
        validator.put(phoneField, Rules.regex(getString(R.string.error_invalid_phone), "0?[1-9][0-9]{5,13}", true));
        findViewById(R.id.sign_up_next).setOnClickListener(v -> {
            AnalyticsTracker.getInstance().logEvent(new SignUpInfoNextEvent());
            // validate() returns nothing useful here. Its outcome arrives through
            // onValidationFailed or onValidationSucceeded.
            validator.validate();
        });

        // Both legal links log their event and open the generic web view with the configured URL
        // and a title string.
        findViewById(R.id.sign_up_terms).setOnClickListener(v -> openLegalPage(new TermsClickEvent(LegalClickEvent.LegalSource.SignUp),
                getConfigurationProvider().getTermsOfUseLink(), R.string.sign_up_terms));
        findViewById(R.id.sign_up_privacy).setOnClickListener(v -> openLegalPage(new PolicyClickEvent(LegalClickEvent.LegalSource.SignUp),
                getConfigurationProvider().getPrivacyPolicyLink(), R.string.sign_up_privacy));
        findViewById(R.id.sign_up_already_have_account).setOnClickListener(v -> {
            AnalyticsTracker.getInstance().logEvent(new AlreadyHaveAccountClickEvent());
            // opened from the login page, that page is still there underneath
            if (!getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false)) {
                // Opened from elsewhere, no login page lies underneath, so one is started.
                launchActivity(new Intent(this, LoginActivity.class));
            }
            // The screen finishes in both cases.
            finish();
        });

        // the city may close sign-up; a new single-sign-on rider whom the server lets in passes
        LoginNavigator.LoginState loginState = LoginNavigator.createLoginState();
        // When sign-up is blocked, the announcement's body is shown, or a default text if there is
        // no announcement. Dismissing the dialog closes the screen.
        if (loginState.isSignUpDisabled() && !getIntent().getBooleanExtra("overrideBlockSignup", false)) {
            Announcement block = loginState.getSignUpBlockAnnouncement();
            DialogUtils.showMessageWithButton(this, block != null ? block.getBody() : getString(R.string.sign_up_blocked),
                    (dialog, which) -> finish());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the country picker changes the country. A cancel keeps the
        // current one.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showCountry((Country) data.getSerializableExtra("result.selected.country.extra"));
        }
    }

    private void showCountry(Country country) {
        this.country = country;
        // The row shows the country name followed by its calling code.
        countryView.setText(country.getName() + " " + country.getPhoneCode());
    }

    /**
     * The details the deeplink (or the single-sign-on provider) brings; the phone shows without
     * its country's calling code, which the country row shows.
     */
    private void fillIn(ProfileDeeplink deeplink) {
        firstNameField.setText(deeplink.getFirstName());
        lastNameField.setText(deeplink.getLastName());
        emailField.setText(deeplink.getEmail());
        // The deeplink's country is applied before the phone is trimmed, so the right code is
        // stripped.
        if (!TextUtils.isEmpty(deeplink.getCountryCode())) {
            showCountry(CountryUtils.findCountryByIso(this, deeplink.getCountryCode()));
        }
        String phone = deeplink.getPhone();
        // For example, with calling code +33, the phone +33612345678 shows as 612345678. A number
        // that does not start with the code shows unchanged.
        if (phone != null && phone.startsWith(country.getPhoneCode())) {
            phone = phone.substring(country.getPhoneCode().length());
        }
        phoneField.setText(phone);
    }

    private void openLegalPage(LegalClickEvent event, String url, int title) {
        AnalyticsTracker.getInstance().logEvent(event);
        launchActivity(new Intent(this, GenericWebViewActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(title)));
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // The cast holds because all five views given to the validator are EditText fields.
        failedView.requestFocus();
        ((EditText) failedView).setError(failedRule.getFailureMessage());
    }

    /**
     * The details passed the screen's checks: the server checks that the e-mail is free, then sends
     * the code to the phone (E.164: the country's calling code and the number without its trunk 0).
     */
    @Override
    public void onValidationSucceeded() {
        // When offline, the connection dialog is shown, nothing is sent and the progress view
        // stays hidden.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }
        // Keeps digits only, so a code of +33 gives 33.
        String callingCode = country.getPhoneCode().replaceAll("[^0-9]", "");
        // The number is trimmed, then one leading 0 is removed. With code +33, the input
        // 0612345678 becomes +33612345678.
        PhoneDetails phone = new PhoneDetails("+" + callingCode + phoneField.getText().toString().trim().replaceFirst("^0", ""),
                callingCode);
        AccountProfileRequest riderInfo = new AccountProfileRequest(
                new PersonName(firstNameField.getText().toString().trim(), lastNameField.getText().toString().trim()),
                new ContactDetails(emailField.getText().toString().trim(), phone),
                isIdmLogin ? null : passwordField.getText().toString(), null);
        // The external login details come from the intent and are null when the extra is absent.
        riderInfo.setExternalLoginDetails(getIntent().getStringExtra("external_login_details_extra"));
        // The progress view stays up until onRefused or openCodeScreen hides it.
        progressView.setVisibility(View.VISIBLE);
        new CheckAvailabilityRequest(riderInfo, getClientDetails(), getCityId(), availability -> {
            if (availability.isAvailable()) {
                // The code is requested only after the availability check passes, and it goes by
                // SMS to the E.164 number.
                new RequestCodeRequest(null, phone.getE164Format(), callingCode, VerificationType.SMS, getCityId(),
                        getClientDetails(), response -> openCodeScreen(riderInfo, phone), this::onRefused).send();
            } else {
                // An unavailable e-mail is wrapped as an APIError carrying the server's message,
                // so it takes the same failure path as a request error.
                onRefused(new APIError(availability.getMessage(), availability.getMessage(), null));
            }
        }, this::onRefused).send();
    }

    private void onRefused(APIError error) {
        // Every refusal hides the progress view, logs the failure event and shows the error.
        progressView.setVisibility(View.GONE);
        AnalyticsTracker.getInstance().logEvent(new SignupRiderInfoFailureEvent(error));
        showError(error, null);
    }

    /**
     * The code screen creates the account once the phone is verified; it gets this screen's extras
     * too (the single-sign-on flag), and where the city takes cards only, the rider adds one first.
     */
    private void openCodeScreen(AccountProfileRequest riderInfo, PhoneDetails phone) {
        progressView.setVisibility(View.GONE);
        // putExtras copies all of this screen's extras, including the single-sign-on flag and the
        // external login details.
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class).putExtras(getIntent());
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phone);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.CREATE_PROFILE);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", riderInfo);
        // Card-only setups get CREDIT_CARD billing, and all others get NONE.
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE",
                DeviceUtil.isCreditCardOnly() ? BillingType.CREDIT_CARD : BillingType.NONE);
        // The picked photo is passed as a file path, and only when one was chosen.
        if (selectedImageUri != null) {
            intent.putExtra("selected_image", ImageUtils.getPathFromUri(this, selectedImageUri));
        }
        launchActivity(intent);
    }
}
