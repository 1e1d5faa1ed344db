/*
 * Runs the phone verification code screen: the rider types the code sent to the phone number from
 * the intent extras, and the code is checked with the server, or against a fixed code when fake
 * verification is on in the debug preferences. A 30-second CountDownTimer keeps the resend-SMS and
 * request-call buttons disabled, and requestNewCode asks for a new code and restarts that timer.
 * After a successful check, proceedAfterVerification chooses the next step from the verification
 * flow extra. In sign-up, that step is an account-availability check, a native or web payment
 * page, and then the map in a cleared task. In profile editing, it is a phone update that returns
 * RESULT_OK. When the server requires an extra web step, WebVerificationActivity is launched, and
 * its result comes back through a broadcast receiver that is registered just before the launch and
 * unregistered in onActivityResult.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.purchase.PaymentCardEvent;
import via.rider.analytics.event.signup.PhoneVerificationSuccessEvent;
import via.rider.analytics.event.signup.RequestSmsVerificationCodeEvent;
import via.rider.analytics.event.signup.SmsVerificationCodeResultEvent;
import via.rider.analytics.model.Screen;
import via.rider.callbacks.ActionListener;
import via.rider.callbacks.ProgressListener;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.verification.InputCodeView;
import via.rider.config.AccountSession;
import via.rider.config.AppConfig;
import via.rider.config.AppPreferences;
import via.rider.config.RideConfigHolder;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.account.RiderAccount;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.AccountAvailabilityRequest;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.frontend.request.RequestCodeRequest;
import via.rider.frontend.request.UpdatePhoneRequest;
import via.rider.frontend.request.VerifyPhoneRequest;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.VerificationFlow;
import via.rider.model.login.SignUpViewModel;
import via.rider.payment.PaymentLauncher;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.AppVersionInfo;
import via.rider.util.DialogUtils;
import via.rider.util.FontUtils;
import via.rider.util.LayoutDirectionUtils;
import via.rider.util.LinkSpanUtils;
import via.rider.util.LocationManager;
import via.rider.util.LocationUtils;
import via.rider.util.PermissionHandler;

/**
 * Listens for clicks on the next, resend and call controls, and for completion of the code input.
 * Each server call shows progressLayout while it runs. submitCode returns early while that overlay
 * is visible, so a second tap or an auto-submit cannot send the same code twice.
 */
public class EnterVerificationCodeActivity extends BaseActivity implements View.OnClickListener,
        InputCodeView.CodeEnteredListener {

    private static final ViaLogger logger = ViaLogger.getLogger(EnterVerificationCodeActivity.class);
    private InputCodeView codeInputView;
    private CustomTextView timerText;
    private CustomTextView phoneHeaderText;
    private CustomTextView nextButton;
    /**
     * Holds the single running resend timer. startCodeTimer cancels the previous one before
     * replacing it, and onDestroy cancels it so its callbacks stop touching views once the screen
     * is gone.
     */
    private CountDownTimer countDownTimer;
    private LinearLayout resendCodeLayout;
    private LinearLayout giveCallLayout;
    private RelativeLayout progressLayout;
    /**
     * Receives every permission result forwarded from onRequestPermissionsResult.
     */
    private PermissionHandler permissionHandler = new PermissionHandler();
    /**
     * Set to the type chosen in requestNewCode, whether SMS or CALL, even when the request never
     * leaves because there is no connection. It is also the only value saved to and restored from
     * the instance state.
     */
    private VerificationType verificationType;
    /**
     * Starts from the "triggered_by_rider" extra (false when absent) and becomes true after a
     * successful resend. It is reported with every code-result analytics event.
     */
    private boolean triggeredByRider;
    private UserPhotoRepository userPhotoRepository;
    private UserHelpInfoRepository userHelpInfoRepository;
    /** The app's debug settings (fake phone verification). */
    private final AppPreferences debugFlags = AppPreferences.getInstance(ViaRiderApplication.getInstance());

    /**
     * Set to true by the receiver below once a complete web verification result has arrived.
     */
    private boolean webVerificationResultReceived;
    /**
     * Receives the result that WebVerificationActivity broadcasts; startWebVerification asks for
     * broadcast results through an extra. The receiver is registered only while that page is open:
     * it is added just before the launch and removed in onActivityResult for request code 50.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both the verification response and the phone details must be present. A
                // broadcast that lacks either one is ignored, because handleVerificationResponse
                // needs both values to be non-null.
                if ((intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"))
                        && (intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"))) {

                    webVerificationResultReceived = true;
                    VerificationResponse response = (VerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE");
                    PhoneDetails phoneDetails = (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS");
                    // Runs the same path as a direct server success, so the web step ends in
                    // proceedAfterVerification when response.isSuccess() is true.
                    handleVerificationResponse(response, phoneDetails);

                }
            }
        }
    };

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_verification_code;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * The views must be looked up and the listeners attached before setPhoneNumberHeader and
     * startCodeTimer run, because the timer enables and disables giveCallLayout and
     * resendCodeLayout and shows timerText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);

        progressLayout = findViewById(R.id.progress_layout);
        phoneHeaderText = findViewById(R.id.tvPhoneNumberHeader);
        timerText = findViewById(R.id.tvTimerText);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        codeInputView = findViewById(R.id.inputCodeView);
        codeInputView.setCodeEnteredListener(this);
        // Focuses the code field as soon as the screen opens so the rider can type right away.
        codeInputView.requestInputFocus();

        resendCodeLayout = findViewById(R.id.llResendCode);
        resendCodeLayout.setEnabled(false);
        resendCodeLayout.setOnClickListener(this);

        giveCallLayout = findViewById(R.id.llGiveCall);
        // This enabled state lasts only until startCodeTimer below disables both the call and
        // resend layouts. Both stay disabled until the first 30 seconds have run out.
        giveCallLayout.setEnabled(true);
        giveCallLayout.setOnClickListener(this);

        findViewById(R.id.ivBottom).setVisibility(AppConfig.Branding.showBottomImage() ? View.VISIBLE : View.GONE);
        // getPhoneNumber returns an empty string when no phone details extra is present. The
        // header is then formatted without a number, and the right-to-left rearrangement is
        // skipped.
        setPhoneNumberHeader(getPhoneNumber());

        // 30000 ms with a 1000 ms tick shows a countdown from 29 and enables resend and call when
        // fewer than 1000 ms remain.
        startCodeTimer(30000L);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The flag is read only from the launching intent. A recreated activity reads the
                // same extra again, so a value set later by requestNewCode is not carried over.
                triggeredByRider = extras.getBoolean("triggered_by_rider", false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Resend and call share requestNewCode, and only the VerificationType differs. A click on
        // a disabled layout does not reach this method.
        switch (v.getId()) {
            case R.id.btnNext: {
                logger.debug("SMSVerification: click next btn");
                submitCode();
                break;
            }
            case R.id.llResendCode: {
                logger.debug("SMSVerification: click on resend code btn");
                requestNewCode(VerificationType.SMS);
                break;
            }
            case R.id.llGiveCall: {
                logger.debug("SMSVerification: click on give a call btn");
                requestNewCode(VerificationType.CALL);
                break;
            }
        }
    }

    @Override
    public void onCodeCompletionChanged(String code, boolean isComplete) {
        nextButton.setEnabled(isComplete);
        if (isComplete) {
            submitCode();
        }
    }

    @Nullable
    private BillingType getBillingType() {
        return (BillingType) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE");
    }

    /**
     * Gives the E.164 form of the number from the intent, or an empty string, so header formatting
     * never receives null.
     */
    private String getPhoneNumber() {
        PhoneDetails phoneDetails = getPhoneDetails();
        if (phoneDetails != null) {
            return phoneDetails.getE164Format();
        }

        return "";
    }

    /**
     * The phone details are read under a key named for CreditCardActivity. The same extras travel
     * on when openAddPaymentMethod copies this intent.
     */
    private PhoneDetails getPhoneDetails() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")
                ? (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")
                : null;
    }

    /**
     * Supplies the profile collected before verification. It is used for account creation, for the
     * payment launcher and for the support message in getVerificationMessage.
     */
    private AccountProfileRequest getRiderInfo() {
        return getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")
                ? (AccountProfileRequest) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")
                : null;
    }

    /**
     * Reads the same rider-info extra from whichever activity is passed in. During web payment
     * this is the payment screen that calls back through ActionListener, not this screen.
     */
    private AccountProfileRequest getRiderInfoFrom(ActionItem activity) {
        return activity.getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")
                ? (AccountProfileRequest) activity.getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")
                : null;
    }

    private VerificationFlow getVerificationFlow() {
        return getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")
                ? (VerificationFlow) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")
                : null;
    }

    /**
     * Any flow other than CREATE_PROFILE, or an EDIT_PROFILE intent without updated rider info,
     * does nothing here. In that case the progress overlay is left as it was.
     */
    private void proceedAfterVerification() {
        if (VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {
            if ((getBillingType() == null) || (getBillingType().equals(BillingType.NONE))) {
                // Create profile with current location.
                LocationManager.getInstance().requestLocation(location -> {
                    GeoPoint geoPoint = LocationUtils.toGeoPoint(location);
                    checkAccountAvailability(EnterVerificationCodeActivity.this, getRiderInfo(), geoPoint,
                            progressLayout,null,false,false);
                });

            } else {
                // The web processor flag defaults to false when the configuration chain cannot be
                // resolved. In that case the native add-payment screen opens.
                if (ObjectUtils.resolveOrElse(() -> getConfigurationProvider()
                        .getAppConfigurationMap()
                        .isWebPaymentProcessor(), false)) {
                    setProgressVisible(true);
                    new PaymentMethodRequest(getClientDetails(), null, getCityId(),
                            "add_payment_method", LocaleUtils.getLocale(EnterVerificationCodeActivity.this), null, (APIError error) -> {
                        setProgressVisible(false);
                        openAddPaymentMethod();

                        logger.error(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", error);
                    }, (WebDetailsResponse response) -> {
                        setProgressVisible(false);
                        // A response without a URL cannot be opened and is reported as a server
                        // error. The rider stays on this screen.
                        if (!TextUtils.isEmpty(response.getUrl())) {
                            openWebPaymentPage(response);
                        } else {
                            DialogUtils.showMessage(EnterVerificationCodeActivity.this, getString(R.string.error_server));
                        }
                    })
                            .send();
                } else {
                    openAddPaymentMethod();
                }
            }
        } else if (VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) &&
                getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")) {

            // Edit-profile verification ends by sending the updated profile that was carried in
            // the intent.
            updatePhoneNumber((AccountCreateRequest) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO"));
        }
    }

    private void openAddPaymentMethod() {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        // Copies every extra of this intent, including phone details, rider info, flow and billing
        // type, so the payment screen carries the sign-up on. This screen then finishes and does
        // not come back on back-press.
        intent.putExtras(getIntent());
        launchActivity(intent);
        finish();
    }

    private void postFlowEvent() {
        // Records which flow, sign-up or profile edit, finished phone verification.
        AnalyticsTracker.getInstance().logEvent(new PhoneVerificationSuccessEvent(getVerificationFlow()));
    }

    /**
     * Clears the entered code and disables next. Every error dialog except the illegal-phone case
     * uses this to let the rider type again.
     */
    private void resetCodeInput() {
        codeInputView.clearCode();
        nextButton.setEnabled(false);
    }

    public void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The order of checks is connectivity, then fake mode, then the double-submit guard. A missing
     * connection only shows a dialog, and the entered code is kept.
     */
    private void submitCode() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }

        PhoneDetails phoneDetails = getPhoneDetails();

        // In fake mode no request is sent and the code is compared locally. Nothing happens when
        // phoneDetails is null.
        if (debugFlags.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            if (phoneDetails != null) {
                if (codeInputView.getCode().equals("1234")) {
                    // The verified number is stored the same way as after a real server check, so
                    // later screens see no difference.
                    ViaRiderApplication.getInstance().getPhoneVerificationStore().setVerifiedPhone(phoneDetails.getE164Format());
                    postCodeVerifiedEvent(true);
                    postFlowEvent();
                    proceedAfterVerification();
                } else {
                    DialogUtils.showMessageWithButton(this, getString(R.string.verify_phone_fake_error_msg),
                            (dialog, which) -> resetCodeInput());
                }
            }
        } else {
            // The visible overlay means a check or another request is already in flight. Returning
            // here drops the duplicate submit.
            if ((progressLayout.getVisibility() == View.VISIBLE) || (phoneDetails == null)) {
                return;
            }

            setProgressVisible(true);
            new VerifyPhoneRequest(credentialsRepository.getCredentials().orElse(null),
                    phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(),
                    codeInputView.getCode(), getCityId(), getClientDetails(),
                    response -> {
                        if (response.isSuccess()) {
                            postCodeVerifiedEvent(true);
                            postFlowEvent();
                            ViaRiderApplication.getInstance().getPhoneVerificationStore().setVerifiedPhone(phoneDetails.getE164Format());
                            // The server requests a web step only when it sends a WebViewState
                            // with a non-empty env and stage. Otherwise the response is handled
                            // directly and proceeds as a success.
                            if ((response.getWebViewState() != null) && !TextUtils.isEmpty(response.getWebViewState().getEnv()) && !TextUtils.isEmpty(response.getWebViewState().getStage())) {
                                startWebVerification(response, phoneDetails);
                            } else {
                                handleVerificationResponse(response, phoneDetails);
                            }

                        } else {
                            // A response that arrives but reports failure is treated like a wrong
                            // code. The overlay is hidden and a dialog offers to retype.
                            postCodeVerifiedEvent(false);
                            setProgressVisible(false);
                            DialogUtils.showMessageWithButton(this, getString(R.string.enter_code_default_error),
                                    (dialog, which) -> resetCodeInput());
                        }
                    },
                    error -> {
                        postCodeVerifiedEvent(false);
                        logger.debug("SMSVerification: code not verified");
                        setProgressVisible(false);

                        // Errors are split three ways. General verification errors get the support
                        // dialog; user errors may close the screen; any other APIError only resets
                        // the input once dismissed.
                        if (error instanceof PhoneVerificationGeneralError) {
                            showGeneralError(phoneDetails, error);
                        } else if (error instanceof PhoneVerificationUserError) {
                            showError(error, (dialog, which) -> {
                                PhoneVerificationUserError userError = (PhoneVerificationUserError) error;

                                // An illegal phone number closes the screen.
                                if ((userError.isIllegalPhone() != null) && userError.isIllegalPhone()) {
                                    finish();
                                } else {
                                    resetCodeInput();
                                }
                            });
                        } else {
                            showError(error, (dialog, which) -> resetCodeInput());
                        }
                    })
                    .send();
        }
    }

    /**
     * On success the changes are applied in a set order. First the stored account, then an
     * optional refresh, then the in-memory session, then the sticky event, and finally the screen
     * returns the server message to its caller.
     */
    private void updatePhoneNumber(AccountCreateRequest updatedRiderInfo) {
        setProgressVisible(true);
        new UpdatePhoneRequest(getCredentials(), getCityId(), updatedRiderInfo, getClientDetails(), response -> {
            logger.debug("SMSVerification: phone number updated");
            saveRiderProfile(response.getRiderProfile());
            // The refresh runs only when profile sync is enabled in the app configuration. The
            // returned profile has already been saved either way.
            if (AppConfig.Profile.isSyncEnabled()) {
                syncRiderProfile(response.getRiderProfile());
            }
            updateRiderInfo(response.getRiderProfile());
            onRiderProfileUpdated(response.getRiderProfile());
            Intent intent = new Intent();
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            if (response.getAnnouncement() != null) {
                // The announcement extra is added only when the server sent one, so the receiving
                // screen must handle its absence.
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }
            setResult(RESULT_OK, intent);
            finish();
        }, error -> {
            logger.debug("SMSVerification: phone number was not updated");
            setProgressVisible(false);
            // The error dialog has no button action. The verified code stays in the field and the
            // screen stays open.
            showError(error, null);
        })
                .send();
    }

    /**
     * The stored account takes the profile the server returned; nothing is stored before an
     * account was loaded.
     */
    private void saveRiderProfile(AccountCreateRequest riderProfile) {
        AccountResponseRepository accountRepository = ViaRiderApplication.getInstance().getAccountRepository();
        AccountResponse account = accountRepository.getAccountResponse();
        if (account != null && riderProfile != null) {
            // Only the profile part of the stored RiderAccount changes; withProfile copies the
            // balance, subscription and the other fields.
            account.setRiderAccount(withProfile(account.getRiderAccount(), riderProfile));
            accountRepository.save(account);
        }
    }

    /**
     * Fetches the whole account again, so what the server derives from the profile is current
     * too; the answer goes to the session. A failure only is logged: the profile is saved already.
     */
    private void syncRiderProfile(AccountCreateRequest riderProfile) {
        logger.debug("SMSVerification: syncing the updated profile");
        new AccountRefreshRequest(getCredentials(), getCityId(), getClientDetails(), false,
                response -> ViaRiderApplication.getInstance().getSession().setAccount(response),
                error -> logger.warning("SMSVerification: profile sync failed: " + error.getMessage()))
                .send();
    }

    /**
     * The account held in memory for the running app takes the profile too (when one is held).
     */
    private void updateRiderInfo(AccountCreateRequest riderProfile) {
        AccountSession session = ViaRiderApplication.getInstance().getSession();
        // The session account is left alone when none is loaded or when the server returned no
        // profile.
        if (session.getAccount() != null && riderProfile != null) {
            session.updateRiderAccount(withProfile(session.getAccount().getRiderAccount(), riderProfile));
        }
    }

    /**
     * Screens that work from the account are told it changed (the sticky event they read it on).
     */
    private void onRiderProfileUpdated(AccountCreateRequest riderProfile) {
        logger.debug("SMSVerification: rider profile updated");
        // The event carries no data. Listeners are expected to read the session account that
        // updateRiderInfo has just changed.
        ViaRiderApplication.getInstance().getEventBus().postSticky(new AccountLoadedEvent());
    }

    /**
     * The rider account with its profile replaced and everything else kept.
     */
    private static RiderAccount withProfile(@Nullable RiderAccount account, AccountCreateRequest riderProfile) {
        // Without an existing account, the profile is wrapped in a RiderAccount whose seven other
        // fields are all null.
        if (account == null) {
            return new RiderAccount(riderProfile, null, null, null, null, null, null, null);
        }
        // The constructor order is profile, balance, activated, referral code, auto-renew, active
        // subscription, payment method details and email verification state. Any new RiderAccount
        // field must be added here, or it will be lost on a phone update.
        return new RiderAccount(riderProfile, account.getAccountBalance(), account.getActivated(),
                account.getReferralCode(), account.isAutoRenewSubscription(), account.getActiveSubscription(),
                account.getPaymentMethodDetails(), account.getEmailVerificationState());
    }

    /**
     * Both arguments come from a successful VerifyPhoneRequest. The env and stage of the
     * WebViewState are reused as the PaymentMethodRequest's env and stage to fetch the
     * verification page.
     */
    private void startWebVerification(@NonNull VerificationResponse response, @NonNull PhoneDetails phoneDetails) {
        WebViewState webViewState = response.getWebViewState();
        new PaymentMethodRequest(getClientDetails(), webViewState.getEnv(), getCityId(), webViewState.getStage(),
                LocaleUtils.getLocale(this), null, error -> {
            setProgressVisible(false);

            showError(error, (dialog, which) -> resetCodeInput());
        }, (WebDetailsResponse webPage) -> {
            setProgressVisible(false);

            // The page needs both a URL to load and a success redirect URL that marks completion.
            // If either is empty, no page opens and a server error is shown.
            if (TextUtils.isEmpty(webPage.getUrl()) || TextUtils.isEmpty(webPage.getSuccessRedirectUrl())) {
                logger.error("VerificationResponse: no URLs specified");

                DialogUtils.showMessage(this, getString(R.string.error_server));
            } else {
                logger.debug("VerificationResponse: opening web verification page");

                // The receiver is registered before the launch so a result broadcast sent while
                // the page closes is not missed. onActivityResult unregisters it.
                WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);
                // The anonymous Intent subclass fills its extras in an instance initializer. The
                // verification response and phone details travel along so they can come back in
                // the broadcast unchanged.
                Intent intent = new Intent(EnterVerificationCodeActivity.this, WebVerificationActivity.class) {{
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webPage.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webPage.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webPage.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webPage.getWebViewType());

                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", response);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);

                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                }};
                // Request code 50 is matched in onActivityResult to unregister the receiver and to
                // finish on cancel.
                launchActivityForResult(intent, 50);
            }
        })
                .send();
    }

    /**
     * Called both directly after a successful code check and from the broadcast receiver. A
     * response that is not a success hides the overlay and asks for the code again.
     */
    private void handleVerificationResponse(@NonNull VerificationResponse response,
                                            @NonNull PhoneDetails phoneDetails) {
        logger.debug("SMSVerification: code verified");
        if (response.isSuccess()) {
            proceedAfterVerification();
        } else {
            setProgressVisible(false);
            DialogUtils.showMessageWithButton(this, getString(R.string.enter_code_default_error),
                    (dialog, which) -> resetCodeInput());
        }

    }

    /**
     * The listener is stored in the RideConfigHolder singleton rather than passed in the intent.
     * The payment screen started by PaymentLauncher is expected to fetch it and call onAction once
     * a payment method is chosen.
     */
    private void openWebPaymentPage(WebDetailsResponse webDetails) {
        // Once a payment method is chosen on the web page, the account is created with it.
        ActionListener paymentListener = new ActionListener() {
            @Override
            public void onAction(ActionItem activity, String paymentToken, String paymentMethodType,
                                                boolean isDefaultCard, View progressView, String welcomeMessage) {
                // Rider info is read from the calling activity's intent, because onAction runs for
                // the payment screen and not for this one.
                AccountProfileRequest riderInfo = getRiderInfoFrom(activity);
                // When the rider kept the default card, the rider info is sent unchanged.
                // Otherwise, a PaymentMethodDetails2 is built from the token and the type string,
                // with its other fields left null or false.
                if (!isDefaultCard) {
                    riderInfo.setPaymentMethodForInit(new PaymentMethodDetails2(PaymentMethodType.forValue(paymentMethodType),
                            null, null, false, null, paymentToken, null, null, false));
                }
                // Availability is checked with the payment screen's activity and progress view,
                // and isNewSignUp is true. Success or failure is therefore shown on that screen.
                LocationManager.getInstance().requestLocation(location ->
                        checkAccountAvailability(activity, riderInfo, LocationUtils.toGeoPoint(location), progressView,
                                welcomeMessage, isDefaultCard, true));
            }

            @Override
            public void onDismiss() {
            }
        };
        RideConfigHolder.getInstance().setConfig(paymentListener);
        PaymentLauncher paymentLauncher = new PaymentLauncher();
        paymentLauncher.setActivity(this);
        paymentLauncher.setWebDetails(webDetails);
        paymentLauncher.setBillingType(getBillingType());
        paymentLauncher.setRiderInfo(getRiderInfo());
        paymentLauncher.setSignUpFlow(true);
        paymentLauncher.setScreen(Screen.SignUp);
        launchActivity(paymentLauncher.build());
    }

    /**
     * Every context-dependent value comes from the given activity: the connectivity dialog, client
     * details and city id. This lets the same path serve both this screen and the payment screen.
     * The progress view is hidden only by the result handlers, not here.
     */
    private void checkAccountAvailability(final ActionItem activity,
                                          AccountProfileRequest riderInfo, GeoPoint pickup, final View progressLayout,
                                          String welcomeMessage,boolean isDefaultCard,final boolean isNewSignUp) {
        // With no connection the request is never sent and the progress view is not touched.
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionDialog(activity, null);
            return;
        }

        new AccountAvailabilityRequest(riderInfo, activity.getClientDetails(),
                activity.getCityId(), pickup,
                response -> handleSignUpSuccess(activity, response, progressLayout, welcomeMessage,isDefaultCard,isNewSignUp), error -> handleSignUpError(activity, error, progressLayout,isDefaultCard,isNewSignUp))
                .setFailureInvestigation(new RequestFailureInvestigation(EnterVerificationCodeActivity.class,
                        "onAccountAvailable"))
                .send();
    }

    private void handleSignUpError(ActionItem activity,
                                   APIError error,
                                   View progressLayout,boolean isDefaultCard,final boolean isNewSignUp) {

        // resolveOrElse returns an empty string whenever the chain to the voucher code cannot be
        // resolved, for example when there is no rider info or no payment method for init.
        String voucherCode = ObjectUtils.resolveOrElse(() -> getRiderInfoFrom(activity).getPaymentMethodForInit().getVoucherCode(), "");

        // A billing event is sent only when the rider info carried a payment method. The
        // commuter-benefit flag is true only when the card details, its viewable details and the
        // flag itself are all present.
        if(getRiderInfoFrom(activity)!=null
                && getRiderInfoFrom(activity).getPaymentMethodForInit()!=null) {
            postBillingEvent(isDefaultCard, !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                    getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Success",
                    ObjectUtils.resolveOrElse(() ->
                            getRiderInfoFrom(activity).getPaymentMethodForInit().getPaymentMethod(), null),
                    "onError",
                    "server",
                    error.getFrontendError(), isNewSignUp);
        }
        // The failure message is logged as a custom analytics property whether or not a billing
        // event was sent.
        AnalyticsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());

        // Only the progress view passed in is hidden, which is this screen's overlay or the
        // payment screen's, and the error shows on that same activity.
        progressLayout.setVisibility(View.GONE);
        activity.showError(error, null);
    }

    private void handleSignUpSuccess(ActionItem activity,
                                     AccountCreateResponse response,
                                     View progressLayout,
                                     String welcomeMessage,boolean isDefaultCard,final boolean isNewSignUp) {

        // A non-empty welcome message, which comes only from the web payment callback, selects the
        // sign-up event. Otherwise a billing event is sent when a payment method exists.
        if(!TextUtils.isEmpty(welcomeMessage)) {
            postSignupEvent(isDefaultCard,
                    getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails()
                            .getViewableCardDetails().isCommuterBenefit() , "Success",
                    "onSuccess", "", "", isNewSignUp,welcomeMessage);
        } else if(getRiderInfoFrom(activity)!=null
                && getRiderInfoFrom(activity).getPaymentMethodForInit()!=null) {
            postBillingEvent(isDefaultCard,
                    !TextUtils.isEmpty(getRiderInfoFrom(activity).getPaymentMethodForInit().getVoucherCode())
                            ?getRiderInfoFrom(activity).getPaymentMethodForInit().getVoucherCode():"",
                    getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails()!= null &&
                            getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails()
                                    .getViewableCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails()
                            .getViewableCardDetails().isCommuterBenefit(), "Success",
                    ObjectUtils.resolveOrElse(() ->
                            getRiderInfoFrom(activity).getPaymentMethodForInit().getPaymentMethod(), null),
                    "onSuccess", "", "", isNewSignUp);
        }

        // The view model stores what the account response carries, using the credentials, help
        // info, login email and photo repositories and this screen's intent. This happens before
        // the map opens.
        ViewModelProviders.of(this).get(SignUpViewModel.class)
                .handleCreateAccountResponse(response, credentialsRepository, userHelpInfoRepository, loginEmailRepository,
                        getIntent(), logger, userPhotoRepository, getCredentials(),
                        getCityId(), welcomeMessage);

        // The accessibility message prefers messageForWav and falls back to wavMessage only when
        // the first one is empty.
        openMapAfterSignup(response.getMessage(), TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement(),activity);

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Each optional value becomes an extra only when it is non-empty or non-null. AFTER_SIGNUP is
     * always set, so the map screen knows it follows a sign-up.
     */
    private void openMapAfterSignup(@Nullable String message, @Nullable String wavMessage, @Nullable String wavWebLink,
                                    @Nullable String wavPackageName, @Nullable Announcement announcement,ActionItem activity) {
        Intent intent = new Intent(activity, MapActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the map the only activity in a new task. Back
        // from the map therefore cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", message);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavWebLink)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavWebLink);
        }
        if (!TextUtils.isEmpty(wavPackageName)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavPackageName);
        }
        if (announcement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", announcement);
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        // The location extras are added only when the calling activity knows its last location,
        // and latitude and longitude are always sent as a pair.
        if (activity.getLastKnownLocation() != null) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", activity.getLastKnownLocation()
                    .getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", activity.getLastKnownLocation()
                    .getLng());
        }
        activity.launchActivity(intent);
        // This screen and the calling activity, which may be the payment screen, are both finished
        // unless they are already finishing.
        if (!isFinishing()) {
            finish();
        }

        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Fake mode only restarts the timer and clears the input, and no code is sent. In real mode
     * nothing happens when the intent carries no phone details.
     */
    private void requestNewCode(VerificationType selectedType) {
        verificationType = selectedType;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }

        PhoneDetails phoneDetails = getPhoneDetails();

        if (debugFlags.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            resetCodeInput();
            startCodeTimer(30000L);
        } else {
            if (phoneDetails != null) {
                setProgressVisible(true);
                new RequestCodeRequest(credentialsRepository.getCredentials().orElse(null),
                        phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(), selectedType,
                        getCityId(), getClientDetails(), response -> {
                    logger.debug("SMSVerification: request new code response received");
                    resetCodeInput();
                    setProgressVisible(false);
                    // The input has been cleared for either response. Only a successful one marks
                    // the request as rider-triggered, logs the analytics event and restarts the
                    // timer, which disables resend and call again.
                    if (response.isSuccess()) {
                        triggeredByRider = true;
                        AnalyticsTracker.getInstance().logEvent(new RequestSmsVerificationCodeEvent(true,
                                        selectedType,
                                                VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) ?
                                                        "edit_phone" : "signup"));

                        startCodeTimer(30000L);
                    }

                }, error -> {
                    logger.debug("SMSVerification: request new code error received");
                    setProgressVisible(false);
                    if (error instanceof PhoneVerificationGeneralError) {
                        showGeneralError(phoneDetails, error);
                    } else if (error instanceof PhoneVerificationUserError) {
                        // Unlike in submitCode, dismissing a user error here does not clear the
                        // input, because it was not sent. Only an illegal phone closes the screen.
                        showError(error, (dialog, which) -> {
                            PhoneVerificationUserError userError = (PhoneVerificationUserError) error;

                            // An illegal phone number closes the screen.
                            if ((userError.isIllegalPhone() != null) && userError.isIllegalPhone()) {
                                finish();
                            }
                        });
                    } else {
                        showError(error, (dialog, which) -> resetCodeInput());
                    }
                })
                        .send();
            }
        }
    }

    /**
     * Both callers check that phoneDetails is non-null before they get here. The dialog is
     * prefilled with a support message from getVerificationMessage, and it uses the listener to
     * show the overlay while its own action runs and to clear the input when that action ends.
     */
    private void showGeneralError(PhoneDetails phoneDetails, APIError error) {
        DialogUtils.showPhoneVerificationError(this,
                getVerificationMessage(phoneDetails.getE164Format()), (PhoneVerificationGeneralError) error,
                new ProgressListener() {

                    @Override
                    public void onFinish() {
                        resetCodeInput();
                        setProgressVisible(false);
                    }

                    @Override
                    public void onStart() {
                        setProgressVisible(true);
                    }
                }, (dialog, which) -> resetCodeInput());
    }

    private void postCodeVerifiedEvent(boolean isSuccess) {
        // The event carries the entered code, whether a resend came first, and the flow, which may
        // be null when the intent has no flow extra.
        AnalyticsTracker.getInstance().logEvent(new SmsVerificationCodeResultEvent(isSuccess, triggeredByRider,
                getVerificationFlow(), codeInputView.getCode()));
    }

    /**
     * Returns an empty message for any flow other than the two handled here, and for sign-up
     * without rider info.
     */
    private String getVerificationMessage(@NonNull String phoneNumber) {
        AccountProfileRequest riderInfo = getRiderInfo();
        if (VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && (riderInfo != null)) {
            return getString(R.string.verify_phone_email_signup,
                            riderInfo.getPersonName().getFirstName(),
                            riderInfo.getPersonName().getLastName(),
                            phoneNumber,
                            riderInfo.getContactDetails().getEmail(),
                            AppVersionInfo.getVersionName(this),
                            AppVersionInfo.getBuildNumber(this),
                            getCityId());
        } else if (VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            // Without stored credentials the edit message uses the localized "unknown" string
            // instead of an account id.
            BookingRequest bookingRequest = credentialsRepository.getCredentials().orElse(null);
            return getString(R.string.verify_phone_email_edit,
                    LinkSpanUtils.format(bookingRequest != null ? bookingRequest.getId() : getString(R.string.unknown)),
                    phoneNumber,
                    AppVersionInfo.getVersionName(this),
                    AppVersionInfo.getBuildNumber(this),
                    getCityId());
        }

        return "";
    }

    /**
     * Cancelling the timer before super.onDestroy stops later ticks from changing views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Called after the superclass so the base handling runs first.
        permissionHandler.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only the web verification launch uses request code 50. A cancelled web step closes this
        // screen; any other result leaves it open, and the broadcast result decides what happens
        // next.
        if (requestCode == 50) {
            WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);

            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disables both new-code options until the countdown ends. Resend and call are also enabled
     * early in onTick, so the rider does not wait for onFinish after the last visible second.
     */
    private void startCodeTimer(long countDownValue) {
        logger.debug("SMSVerification: startProgress()");

        giveCallLayout.setEnabled(false);
        resendCodeLayout.setEnabled(false);
        // Each call cancels any running timer and replaces the reference in countDownTimer with a new timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDownValue, 1000L) {

            @Override
            public void onFinish() {
                logger.debug("SMSVerification: timer onFinish()");
                timerText.setVisibility(View.GONE);
                giveCallLayout.setEnabled(true);
                resendCodeLayout.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                logger.debug("SMSVerification: timer onTick " + millisUntilFinished);
                // Ticks land slightly before each whole second, so the value shown is
                // millisUntilFinished / 1000. For example, 29950 ms shows 29, and any value under
                // 1000 ms ends the countdown.
                if (millisUntilFinished < 1000L) {
                    timerText.setVisibility(View.GONE);
                    giveCallLayout.setEnabled(true);
                    resendCodeLayout.setEnabled(true);
                } else {
                    setTimerText(millisUntilFinished / 1000);
                }
            }
        };

        countDownTimer.start();
        // The timer text is made visible after every start because the finish callbacks hide it.
        timerText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses light type for the template text and medium for the seconds digits. The medium span
     * starts at the first place where the digits appear in the formatted string.
     */
    private void setTimerText(long seconds) {
        logger.debug("SMSVerification: setTimerText: " + seconds);
        String secondsStr = String.valueOf(seconds);

        String textWithoutSeconds = getString(R.string.enter_code_timer_text, secondsStr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textWithoutSeconds);

        // The first light span ends one character before the last secondsStr.length() characters.
        // For "30" in a 20-character text it covers indexes 0 to 17.
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_light)), 0,
                textWithoutSeconds.length() - secondsStr.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_medium)),
                textWithoutSeconds.indexOf(secondsStr), textWithoutSeconds.indexOf(secondsStr) + secondsStr.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_light)),
                textWithoutSeconds.indexOf(secondsStr) + secondsStr.length() + 1, textWithoutSeconds.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        timerText.setText(spannableStringBuilder);
    }

    /**
     * In right-to-left layouts the first character, the E.164 "+", moves to the end. For example,
     * "+15551234567" becomes "15551234567+" so it reads correctly when mirrored.
     */
    private void setPhoneNumberHeader(String phoneNumber) {
        logger.debug("SMSVerification: setPhoneNumber: " + phoneNumber);
        if (LayoutDirectionUtils.isRtl(getBaseContext()) && !phoneNumber.isEmpty()) {
            phoneNumber = phoneNumber.substring(1);
            phoneNumber += "+";
        }
        String textWithoutPhone = getString(R.string.enter_code_header_text, phoneNumber);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textWithoutPhone);

        // Both spans assume that exactly one character follows the number in the formatted header.
        // The medium span covers the phoneNumber.length() characters that end one before the end
        // of the text.
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_regular)), 0,
                textWithoutPhone.length() - phoneNumber.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getTypeface(this, R.string.typeface_medium)),
                textWithoutPhone.length() - phoneNumber.length() - 1, textWithoutPhone.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        phoneHeaderText.setText(spannableStringBuilder);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the chosen verification type survives recreation. The timer does not, because
        // onCreate runs again and starts a fresh 30-second countdown.
        outState.putSerializable("verification_type", verificationType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key is checked before reading it, so verificationType keeps its current value when
        // nothing was saved.
        if (savedInstanceState.containsKey("verification_type")) {
            verificationType = (VerificationType) savedInstanceState.getSerializable("verification_type");
        }
    }

    /**
     * Builds the sign-up flavour of PaymentCardEvent, tagged "signup" and Screen.Billing.
     * handleSignUpSuccess passes its welcome message as the wavMessage argument.
     */
    private void postSignupEvent(boolean default_payment_method, boolean vipcard,String result,String event,String source,
                                 String error_message,boolean isNewSignUp, String wavMessage) {
        AnalyticsTracker.getInstance().logEvent(new PaymentCardEvent(default_payment_method,vipcard,result,event,source,error_message,"",
                "signup",Screen.Billing,wavMessage,isNewSignUp));
    }

    /**
     * Builds the billing flavour of PaymentCardEvent, with the voucher code, payment method type
     * and error message, and with the remaining optional fields null or false.
     */
    private void postBillingEvent(boolean default_payment_method, String wavCode, boolean vipcard,String result,PaymentMethodType paymentMethodType,
                                  String event, String source, String error_message, boolean isNewSignUp) {
        AnalyticsTracker.getInstance().logEvent(new PaymentCardEvent(default_payment_method,  vipcard,result,  event,  source, error_message, "", wavCode,
                "signup",null,null,false,Screen.Billing,isNewSignUp));
    }
}
