/*
 * Abstract activity base for payment screens, turning callback-style network requests into RxJava
 * Singles. It loads the rider's available payment methods, scans cards with the camera,
 * initializes a new payment method and produces the nonce or payment string needed to charge one.
 * getAvailablePaymentMethods chains stored credentials, the available-methods request and the
 * helper's processing. getPaymentNonce sends a credit purchase with a web-view-auth method through
 * a web payment screen, and every other charge through requestPaymentNonce, which fetches a
 * provider session token and then a nonce, a 3DS payment string, or both. paymentController is
 * created in onCreate, and chains registered through addSubscription are disposed in onDestroy.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.analytics.core.model.interaction.InteractionType;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import tcl.lyon.R;

import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.events.purchase.CardScanEvent;
import via.rider.analytics.model.Screen;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.config.PaymentMethodStore;
import via.rider.config.RideConfigHolder;
import via.rider.controllers.PaymentMethodHelper;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.entity.creditcard.CardDetailsRequest;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.frontend.entity.transaction.PreCreditTransactionRequest;
import via.rider.frontend.request.AvailablePaymentMethodsRequest;
import via.rider.frontend.request.PaymentClientDataRequest;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.frontend.request.concession.AddPaymentMethodResponse;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.frontend.response.WebDetailsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.BankAccountDetails;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.model.payments.PaymentMethod;
import via.rider.model.payments.PaymentMethodFactory;
import via.rider.model.payments.ThreeDsTracker;
import via.rider.payment.PaymentLauncher;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BookingErrorHandler;
import via.rider.util.DeviceUtil;
import via.rider.util.PermissionHandler;
import via.rider.util.RxTimeouts;

/**
 * Purpose of this class is to abstract payment functionality
 */
public abstract class PaymentActivityBase extends BaseActivity {
    /**
     * Logger for the request chains; RxTimeouts.logResult writes each stage's outcome to it.
     */
    static final ViaLogger LOGGER2 = ViaLogger.getLogger(PaymentActivityBase.class);
    /**
     * Created lazily by addSubscription, so it stays null until the first subscription; onDestroy
     * checks for that.
     */
    private CompositeDisposable disposables;
    /**
     * Holds the pending permission request, so onRequestPermissionsResult can route the answer
     * back to the callback given in scanCardWithPermission.
     */
    private PermissionHandler permissionHelper = new PermissionHandler();
    /**
     * Null until onCreate assigns it; the method-list, init and nonce chains all call it, so they
     * must not run before onCreate.
     */
    protected PaymentMethodHelper paymentController;
    protected List<via.rider.frontend.entity.payment.PaymentMethod> paymentMethods;
    protected boolean pendingAuth;


    /**
     * True only for a non-null selected method flagged for web-view transaction auth; with no
     * selected method the normal nonce path is taken.
     */
    private boolean isWebViewAuthTransaction(PaymentMethodDetails pm) {
        return pm != null && pm.isTransactionWebViewAuth();
    }

    /**
     * Asks for the camera permission and then starts the card scanner; the scan comes back to
     * onActivityResult under request code 3.
     */
    protected void scanCardWithPermission() {
        permissionHelper.requestPermission(this,
                8, response -> {
                    // Boolean.TRUE.equals treats a null response the same as a refusal.
                    if (Boolean.TRUE.equals(response)) {
                        AnalyticsTracker.getInstance().logEvent(new CardScanEvent());
                        AnalyticsUtils.logInteraction(InteractionType.TAP, "SCAN_CARD");
                        KeyboardUtils.hideKeyboard(PaymentActivityBase.this);
                        Intent intent = new Intent(PaymentActivityBase.this, CardIOActivity.class);
                        // These extras make the scanner skip manual entry and its confirmation
                        // screen, read the expiry date as well, and hide its logo.
                        intent.putExtra("io.card.payment.suppressManual", true);
                        intent.putExtra("io.card.payment.scanExpiry", true);
                        intent.putExtra("io.card.payment.suppressConfirmation", true);
                        intent.putExtra("io.card.payment.hideLogo", true);
                        intent.putExtra("io.card.payment.intentSenderIsPayPal", false);
                        launchActivityForResult(intent, 3);
                    } else if (!permissionHelper.isPermissionGranted(PermissionHandler.CAMERA)) {
                        PermissionHandler.showRationale(
                                PaymentActivityBase.this,
                                this.getString(R.string.permission_camera_prompt),
                                doRequest -> {
                                    if (doRequest) {
                                        PermissionHandler.requestPermission(PaymentActivityBase.this);
                                    }
                                });
                    }
                }, PermissionHandler.CAMERA);

    }

    /**
     * Returns a single that emits a list of payment methods on success.
     *
     * @param isCredentialsRequired if credentials are required, the user is sent to login when they are missing
     * @return over which we can subscribe to retrieve payment method items
     */
    protected Single<List<via.rider.frontend.entity.payment.PaymentMethod>> getAvailablePaymentMethods(
            @Nullable String providerSessionId, boolean isCredentialsRequired, boolean isOffline) {

        // Credentials come first, then the available-methods request, then the helper's conversion
        // into a list, with each stage's outcome logged. When credentials are required but
        // missing, getAuthCredentials returns an empty Maybe, and flatMapSingle then makes the
        // Single fail with NoSuchElementException rather than emit a list.
        return
                getAuthCredentials(isCredentialsRequired)

                        .doOnEvent((opt, task) -> RxTimeouts.logResult(LOGGER2, "getAvailablePaymentMethods", "credentials", opt, task))

                        .flatMapSingle(authCredentials -> {
                            // Credentials may be absent when they are optional; the request is
                            // then sent with null credentials.
                            BookingRequest bookingRequest = authCredentials.orElse(null);
                            return requestCreditCardInfo(bookingRequest);
                        })
                        .doOnEvent((resp, task) -> RxTimeouts.logResult(LOGGER2, "getAvailablePaymentMethods", "paymentMethodsResponse", resp, task))

                        .flatMap(paymentMethodsResponse -> paymentController.getPaymentMethods(
                                this,
                                paymentMethodsResponse,
                                providerSessionId,
                                isCredentialsRequired,
                                isOffline))
                        .doOnEvent((infos, task) -> RxTimeouts.logResult(LOGGER2, "getAvailablePaymentMethods", "paymentMethodInfos", infos, task))
                        .doOnSuccess(infos -> PaymentMethodStore.getInstance().logPaymentMethods(infos));
    }

    /**
     * Emits the stored credentials when present. When they are missing and required, it hands the
     * rider to the missing-credentials handler and returns an empty Maybe. When they are missing
     * and optional, it emits the empty Optional so callers go on without auth.
     */
    protected Maybe<Optional<BookingRequest>> getAuthCredentials(boolean isCredentialsRequired) {
        Optional<BookingRequest> credentials = credentialsRepository.getCredentials();
        LOGGER2.debug("getAuthCredentialsOrGoToLogin isCredentialsRequired = " + isCredentialsRequired + " credentials.isPresent() = " + credentials.isPresent());

        /**
         * If credentials are already loaded then return them.
         */
        if (credentials.isPresent()) {
            return Maybe.just(credentials);
        }

        LOGGER2.debug("auth credentials not found");
        if (isCredentialsRequired) {
            BookingErrorHandler.handleMissingCredentials(this);
            // Empty, not an error: callers that convert with toSingle or flatMapSingle then fail
            // with NoSuchElementException.
            return Maybe.empty();
        }

        return Maybe.just(credentials);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the scanner started in scanCardWithPermission; the result code is not
        // checked, only whether a scan result extra came back.
        if (requestCode == 3) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {

                // Delivered to the subclass hook, then the result still goes to BaseActivity
                // below.
                onCardScanned(data.getParcelableExtra("io.card.payment.scanResult"));
            }
        }
        // Called for every request code, so BaseActivity also sees the scanner's results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for subclasses; the default ignores the scanned card.
     */
    protected void onCardScanned(CreditCard creditCard) {
        // override in subclasses
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentController = new PaymentMethodHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no subscription was ever added; disposing cancels chains still in flight so
        // their callbacks do not reach a destroyed activity.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * @param requestCode  request code
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the permission handler match the result to the request made in
        // scanCardWithPermission and run its callback.
        permissionHelper.handleResult(this,
                requestCode, permissions, grantResults);
    }

    /**
     * Calling equals on the constant means a null action gives false instead of throwing.
     */
    private boolean isPurchaseCredit(PaymentAction requestReason) {
        return PaymentAction.PURCHASE_CREDIT.equals(requestReason);
    }

    /**
     * Builds the client-data request, sends it and caches the outcome. requestPaymentNonce hands
     * the same Single to both the nonce step and the 3DS step, and cache() makes the later
     * subscriber reuse the first result instead of sending the requests again.
     */
    private Single<BraintreeSession> fetchSessionToken(String profileID,
                                             boolean isMandatoryCredentials,
                                             @Nullable PaymentAction requestReason,
                                             @Nullable String amount,
                                             @Nullable String paymentNonce, PaymentMethod provider,
                                             PaymentMethodType paymentMethod) {
        return buildPaymentClientRequest(profileID,
                isMandatoryCredentials, requestReason, amount, paymentNonce, provider, paymentMethod)
                .flatMap(this::getPaymentClientDataResult)
                .cache();
    }

    /**
     * Picks how to authorize a charge with the rider's selected payment method. A PURCHASE_CREDIT
     * with a web-view-auth method goes to requestWebViewVerification. Every other case goes to
     * requestPaymentNonce, with the provider looked up from the selected method's provider type.
     */
    protected Single<Optional<PaymentNonce>> getPaymentNonce(
            @Nullable PaymentAuthorization paymentAuthorization,
            @NonNull PaymentAction requestReason,
            String amount) {

        PaymentMethodDetails selectedCard = DeviceUtil.getPaymentMethodDetails();
        // resolveOrNull gives null when no method is selected; with both types null,
        // requestPaymentNonce's two checks are false and it emits an empty Optional.
        PaymentMethodType paymentMethodType = ObjectUtils.resolveOrNull(() -> selectedCard.getPaymentMethod());
        PaymentProviderType providerType = ObjectUtils.resolveOrNull(() -> selectedCard.getPaymentProviderType());

        if (isWebViewAuthTransaction(selectedCard) && isPurchaseCredit(requestReason)) {
            return requestWebViewVerification(requestReason, amount, paymentMethodType);
        }

        PaymentMethod paymentProvider = PaymentMethodFactory.getPaymentMethod(providerType);
        return requestPaymentNonce(paymentAuthorization, paymentMethodType,
                requestReason, amount, providerType, paymentProvider);
    }

    /**
     * Creates the pre-credit transaction on the server, then opens the web payment screen with the
     * returned details. The inner Single emits nothing by itself: it settles only when the
     * WebPaymentResultListener, which holds its emitter and is registered in RideConfigHolder,
     * calls that emitter.
     */
    private Single<Optional<PaymentNonce>> requestWebViewVerification(
            @NonNull PaymentAction requestReason,
            String amount, PaymentMethodType paymentMethodType) {
        return requestPreCreditTransaction(new PreCreditTransactionRequest(amount, requestReason, paymentMethodType))
                .flatMap(preTransactionDetails ->
                        Single.create(emitter -> {
                            WebPaymentResultListener listener = new WebPaymentResultListener(PaymentActivityBase.this, emitter);
                            RideConfigHolder.getInstance().setConfig(listener);
                            PaymentLauncher launcher = new PaymentLauncher();
                            launcher.setActivity(this);
                            launcher.setWebDetails(preTransactionDetails);
                            UserProfile profile = DeviceUtil.getProfile();
                            // A null profile or persona id throws here, and Single.create turns
                            // the exception into an error of the Single.
                            launcher.setPersonaId(profile.getPersonaId().longValue());
                            launcher.setScreen(toRideCreditType(requestReason));
                            launcher.setAction("add_payment_method");
                            Intent intent = launcher.build();
                            // Request code 14 is the one ProfilePaymentActivity.onActivityResult
                            // checks for the web flow's card result.
                            launchActivityForResult(intent, 14);
                        })
                );
    }

    /**
     * Only PURCHASE_CREDIT maps to a screen and any other action gives null; getPaymentNonce
     * reaches this path only for PURCHASE_CREDIT.
     */
    private Screen toRideCreditType(PaymentAction requestReason) {
        switch (requestReason) {
            case PURCHASE_CREDIT:
                return Screen.RideCredit;
            default:
                return null;
        }
    }

    private Single<WebDetailsResponse> requestPreCreditTransaction(
            PreCreditTransactionRequest preCreditTransactionRequest) {
        return Single.create(emitter ->
                new PaymentMethodRequest(
                        getClientDetails(),
                        null,
                        getCityId(),
                        "pre_credit_transaction",
                        LocaleUtils.getLocale(this),
                        preCreditTransactionRequest,
                        emitter::onError,
                        webDetailsResponse -> {
                            // A response without a URL becomes an error, so the web screen is only
                            // opened with a URL to load.
                            if (!TextUtils.isEmpty(webDetailsResponse.getUrl())) {
                                emitter.onSuccess(webDetailsResponse);
                            } else {
                                emitter.onError(new Throwable("Web view verification response has an empty URL"));
                            }
                        }
                ).send()
        );
    }

    /**
     * Sets up a new payment method through the helper's init flow. The provider comes from the
     * method info's provider type. The 3DS tracker is built for ADD_PAYMENT_METHOD with no amount.
     * A cached session-token Single is passed for the helper to subscribe to when it needs one.
     */
    protected Single<PaymentMethodDetails2> getPaymentMethodForInit(
            via.rider.frontend.entity.payment.PaymentMethod paymentMethodInfo,
            CreditCardForm creditCardForm,
            String profileId, String riderEmail, boolean isMandatoryCredentials,
            Long accountIdToSet, CardDetailsRequest cardDetailsRequest,
            boolean isDeleteCardAllowed, @Nullable BankAccountDetails bankAccount) {

        PaymentProviderType paymentProviderType = paymentMethodInfo.getPaymentProviderType();
        PaymentMethod paymentProvider = PaymentMethodFactory.getPaymentMethod(paymentProviderType);

        return paymentController.initPaymentMethod(this,
                paymentMethodInfo, creditCardForm, profileId, accountIdToSet, cardDetailsRequest,
                isDeleteCardAllowed, buildPaymentInfo(PaymentAction.ADD_PAYMENT_METHOD, null, paymentProviderType), paymentProvider, bankAccount,
                fetchSessionToken(riderEmail, isMandatoryCredentials, PaymentAction.ADD_PAYMENT_METHOD, null, null,
                        paymentProvider, paymentMethodInfo.getPaymentMethodType()))
                .doOnEvent((paymentMethodForInit, task) -> RxTimeouts.logResult(LOGGER2, "getPaymentMethodForInit", "paymentMethodForInit", paymentMethodForInit, task));
    }

    /**
     * Sends the payment client data request and emits its result.
     *
     * @param paymentClientDataReq DTO of payment client data request
     */
    public Single<BraintreeSession> getPaymentClientDataResult(AddPaymentMethodResponse paymentClientDataReq) {
        // Emits the payment client data from the response, or the request's error.
        return Single.create(emitter -> {
            LOGGER2.debug("getPaymentClientDataResult paymentClientDataReq=" + paymentClientDataReq);
            new PaymentClientDataRequest(
                    paymentClientDataReq,
                    response -> emitter.onSuccess(response.getPaymentClientDataResult()),
                    emitter::onError).send();
        });
    }

    /**
     * Builds the payment client data request.
     *
     * @param isCredentialsRequired if credentials are mandatory
     * @param requestReason         reason for the request
     * @return paymentClientDataReq to send with the payment client data request
     */
    public Single<AddPaymentMethodResponse> buildPaymentClientRequest(String profileId,
                                                                      boolean isCredentialsRequired,
                                                                      @Nullable PaymentAction requestReason,
                                                                      @Nullable String amount,
                                                                      @Nullable String paymentNonce,
                                                                      PaymentMethod paymentProvider, PaymentMethodType paymentMethod) {
        // Waits for the credentials and a provider token, then builds the client-data request body
        // from both plus city and client details. The zip is read with blockingGet inside the
        // create block, so the subscribing thread waits for both results. If the credentials Maybe
        // is empty, toSingle fails, blockingGet rethrows, and Single.create passes the exception
        // to the emitter as an error.
        return Single.create(emitter -> {
            Maybe<Optional<BookingRequest>> credentials = getAuthCredentials(isCredentialsRequired);
            Single<Optional<String>> sessionTokenSingle = paymentController.requestProviderToken(this, profileId,
                    paymentProvider).map(info -> Optional.ofNullable(info.getNonce()));

            AddPaymentMethodResponse paymentClientDataReq = Single.zip(credentials.toSingle(),
                    sessionTokenSingle, (optionalCredentials, sessionToken) -> {
                                AddPaymentMethodResponse cardDetails = new AddPaymentMethodResponse(optionalCredentials.orElse(null),
                                        getCityId(),
                                        getClientDetails(), paymentProvider.getProviderType(),
                                        sessionToken.orElse(null), requestReason, amount, paymentNonce, paymentMethod);
                                LOGGER2.debug("getPaymentClientReqBody paymentClientDataReq=" + cardDetails);
                                return cardDetails;
                            })
                    .blockingGet();
            emitter.onSuccess(paymentClientDataReq);
        });
    }


    /**
     * Convenience overload that looks the provider up from its type.
     */
    protected Single<Optional<PaymentNonce>> requestPaymentNonce(@Nullable PaymentAuthorization paymentAuthorization,
                                                                 PaymentMethodType paymentMethodType,
                                                                 @NonNull PaymentAction requestReason,
                                                                 String amount,
                                                                 PaymentProviderType paymentProviderType) {
        return requestPaymentNonce(paymentAuthorization, paymentMethodType, requestReason, amount,
                paymentProviderType, PaymentMethodFactory.getPaymentMethod(paymentProviderType));
    }

    protected Single<Optional<PaymentNonce>> requestPaymentNonce(@Nullable PaymentAuthorization paymentAuthorization,
                                                                 PaymentMethodType paymentMethodType,
                                                                 @NonNull PaymentAction requestReason,
                                                                 String amount,
                                                                 PaymentProviderType paymentProviderType,
                                                                 PaymentMethod paymentProvider) {


        // 3DS verification is needed only when the helper asks for it for this authorization and a
        // provider type is known.
        boolean needVerifyWith3ds = paymentController
                .shouldVerifyWith3ds(paymentAuthorization, this) && paymentProviderType != null;

        // A nonce is needed only when the method type demands one and the provider type is known;
        // when neither flag is set, the result is an empty Optional.
        boolean needPaymentNonce = paymentMethodType != null
                && paymentMethodType.isNoncePaymentRequired() && paymentProviderType != null;

        if (needPaymentNonce || needVerifyWith3ds) {
            // defer builds a new cached session-token Single on each subscription; the steps below
            // share it, so its requests run once per subscription.
            return Single.<Optional<PaymentNonce>>defer(() -> {
                Single<BraintreeSession> sessionTokenSingle =
                        fetchSessionToken(null, true, requestReason,
                                amount, getPaymentIdString(paymentAuthorization), paymentProvider,
                                paymentMethodType);
                // Nonce path: get a nonce from the provider, then let completePaymentNonce
                // exchange it for a 3DS payment string when the method requires 3DS.
                if (needPaymentNonce) {
                    return getPaymentNonceFromService(paymentMethodType, paymentAuthorization,
                            paymentProvider, sessionTokenSingle)
                            .flatMap(pmNonce -> completePaymentNonce(pmNonce, paymentMethodType,
                                    requestReason, amount, sessionTokenSingle,
                                    paymentProviderType, paymentProvider));
                }
                // 3DS without a nonce: when the method requires 3DS, the payment info is submitted
                // with a null nonce; otherwise there is nothing to send.
                if (paymentController.isPaymentMethodRequire3ds(paymentMethodType,
                        paymentProvider)) {

                    return submitPaymentInfo(paymentMethodType, buildPaymentInfo(
                            requestReason, amount,
                            paymentProviderType), null,
                            sessionTokenSingle, paymentProvider);
                }
                return Single.just(Optional.empty());
            }).doOnEvent((optionalNonce, e) -> RxTimeouts.logResult(
                    LOGGER2, "requestPaymentNonce", "PaymentNonce",
                    optionalNonce,
                    e));
        }
        return Single.just(Optional.empty());
    }

    @Nullable
    private String getPaymentIdString(@Nullable PaymentAuthorization paymentAuthorization) {
        // The retry count serves as the id. A count of 2 gives "2"; a null authorization, or a
        // count of 0 or less, gives null.
        int paymentId = paymentAuthorization != null
                ? paymentAuthorization.getRetryCount() : 0;
        return paymentId > 0 ? String.valueOf(paymentId) : null;
    }

    private Single<Optional<PaymentNonce>> completePaymentNonce(
            Optional<PaymentNonce> paymentNonceOrEmpty,
            @NonNull PaymentMethodType paymentMethod,
            @NonNull PaymentAction requestReason,
            String amount, Single<BraintreeSession> sessionTokenSingle,
            PaymentProviderType paymentProviderType,
            PaymentMethod providerType) {

        // Only a present nonce for a method that requires 3DS is exchanged for a payment string.
        // An empty Optional, or a method without 3DS, passes through unchanged. After an exchange,
        // the emitted PaymentNonce carries the payment string, not the provider nonce.
        return
                paymentNonceOrEmpty.isPresent()
                        && paymentController.isPaymentMethodRequire3ds(paymentMethod, providerType)
                        ? submitPaymentInfo(paymentMethod, buildPaymentInfo(requestReason,
                        amount, paymentProviderType), paymentNonceOrEmpty.get().getNonce(),
                        sessionTokenSingle, providerType)
                        : Single.just(paymentNonceOrEmpty);
    }

    @NonNull
    private ThreeDsTracker buildPaymentInfo(
            @Nullable PaymentAction requestReason,
            @Nullable String amount, PaymentProviderType paymentProviderType) {
        // The tracker carries the reason, provider and amount into the 3DS request, and later logs
        // that request's response.
        ThreeDsTracker threeDsTracker = new ThreeDsTracker();
        threeDsTracker.setRequestReason(requestReason);
        threeDsTracker.setProviderType(paymentProviderType);
        threeDsTracker.setAmount(amount);
        return threeDsTracker;
    }

    private Single<Optional<PaymentNonce>> submitPaymentInfo(@NonNull PaymentMethodType paymentMethod,
                                                             @NonNull ThreeDsTracker threeDsTracker,
                                                             @Nullable String nonce,
                                                             Single<BraintreeSession> sessionTokenSingle,
                                                             PaymentMethod providerType) {
        // The helper turns the nonce and session into a payment string. The tracker logs the
        // success or the error, and the string is wrapped together with the method type.
        return paymentController.requestPaymentString(this, nonce, threeDsTracker,
                sessionTokenSingle, providerType)
                .doOnEvent(threeDsTracker::logResponse)
                .map(paymentString ->
                        Optional.of(new PaymentNonce(paymentString, paymentMethod)));
    }

    /**
     * Retrieve Nonce
     */
    private Single<Optional<PaymentNonce>> getPaymentNonceFromService(PaymentMethodType nonceRequired,
                                                                      @Nullable PaymentAuthorization paymentAuthorization,
                                                                      PaymentMethod paymentProvider,
                                                                      Single<BraintreeSession> sessionTokenSingle) {
        // Passes the shared session-token Single along, so the cached token request is reused by
        // the later 3DS step.
        return paymentController.requestPaymentNonce(this, paymentAuthorization, nonceRequired, paymentProvider, sessionTokenSingle);
    }

    private Single<AvailablePaymentMethodsResponse> requestCreditCardInfo(@Nullable BookingRequest authCredentials) {
        // Sends the available-methods request with the given, possibly null, credentials; its
        // response or error settles the Single.
        return Single.create(emitter -> {
            AvailablePaymentMethodsRequest paymentMethodsRequest =
                    new AvailablePaymentMethodsRequest(authCredentials,
                            getCityId(),
                            getClientDetails(),
                            emitter::onSuccess,
                            emitter::onError);
            paymentMethodsRequest.send();
        });
    }

    /**
     * Everything added here is disposed in onDestroy, so subclasses register their payment chains
     * here to have them cancelled with the activity.
     */
    protected void addSubscription(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
