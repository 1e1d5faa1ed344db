/*
 * Wraps the Braintree client SDK as a PaymentMethod provider, turning its listener-based calls
 * into RxJava Singles. Most operations first wait for a BraintreeSession single, take its client
 * token and build a fresh BraintreeFragment for one request: card tokenization, a PayPal billing
 * request, a Google Pay payment or readiness check, or 3-D Secure verification. Nonce results come
 * back through setNonceListenerToNonceEmitter, which is attached to the fragment before each
 * request starts. It forwards success or failure to the Single's emitter, for some flows only
 * after device data has been collected. The shared instance holds no state besides a logger, so
 * calls do not affect each other.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import via.rider.activities.ActionItem;
import via.rider.callbacks.map.NonceCallback;
import via.rider.components.braintree.listeners.DeviceDataListener;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.card.CreditCardDetails;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.MoneyUtils;
import via.rider.util.RxTimeouts;

public class BraintreePaymentProvider implements PaymentMethod {

    /**
     * Upper bound, in milliseconds, on the Google Pay readiness check in isGooglePayAvailable.
     */
    private static final Long GOOGLE_PAY_TIMEOUT_MILLIS = 5000L;

    private static BraintreePaymentProvider instance;
    private ViaLogger logger = ViaLogger.getLogger(BraintreePaymentProvider.class);

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BraintreePaymentProvider getInstance() {
        if (instance == null) {
            instance = new BraintreePaymentProvider();
        }
        return instance;
    }

//region General

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.BRAINTREE;
    }

    @Override
    public boolean isPaymentMethodStorable(@NonNull PaymentMethodType paymentMethodType) {
        // Only credit cards and Google Pay count as storable; every other type, PayPal included,
        // returns false.
        return (PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ||
                PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType));
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        // Credit card and PayPal flows yield a nonce string from getPaymentStringForPaymentMethod;
        // every other type, Google Pay included, maps to NONE.
        switch (paymentMethod) {
            case CREDIT_CARD:
            case PAYPAL:
                return PaymentIdType.NONCE;
            default:
                return PaymentIdType.NONE;
        }
    }

//endregion

//region Payment Method

    @Override
    public Single<PaymentMethodInfo> buildPaymentMethodData(ActionItem actionItem, String nonce) {
        // The nonce is wrapped as is; the two other PaymentMethodInfo fields stay null.
        return Single.just(new PaymentMethodInfo(nonce, null, null));
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ActionItem actionItem, PaymentMethodType paymentMethodType, Single<BraintreeSession> paymentSessionSingle) {
        logger.debug("canAddPaymentMethod start");

        // Credit cards are always allowed and Google Pay needs a live check. PayPal, cash, Opal
        // Pay and voucher are allowed only while the device does not already hold one, so each can
        // be added at most once. Any other type is refused.
        switch (paymentMethodType) {
            case CREDIT_CARD:
                logger.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
                return Single.just(true);
            case GOOGLE_PAY:
                logger.debug("canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
                return isGooglePayAvailable(actionItem, paymentSessionSingle);
            case PAYPAL:
            case CASH:
            case OPAL_PAY:
            case VOUCHER:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !DeviceUtil.hasPaymentMethod(paymentMethodType)));
                return Single.just(!DeviceUtil.hasPaymentMethod(paymentMethodType));
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(false);
        }
    }

    //region Credit Card

    @Override
    public Single<String> getPaymentStringForPaymentMethod(ActionItem actionItem, PaymentMethodType paymentMethodType, CreditCardForm creditCardForm, BankAccountDetails bankAccountDetails, Single<BraintreeSession> paymentSessionSingle) {
        logger.debug("getPaymentStringForPaymentMethod start");

        switch (paymentMethodType) {
            case CREDIT_CARD:
                logger.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
                // The card form is read only when the session single succeeds; a session failure
                // skips tokenization and is passed on as the error.
                return paymentSessionSingle.flatMap(paymentSession -> tokenizeCreditCard(actionItem, creditCardForm, paymentSession.getClientToken()));
            case PAYPAL:
                logger.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
                return paymentSessionSingle.flatMap(paymentSession -> createPayPalNonce(actionItem, paymentSession.getClientToken()));
            default:
                logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
                // Unsupported types fail the Single rather than throw, so callers handle them in
                // onError.
                return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Emits one nonce for the card in the form, or fails with InvalidArgumentException if the
     * fragment cannot be created from the client token. The form is read on subscription, so the
     * fields must be filled by then.
     */
    private Single<String> tokenizeCreditCard(ActionItem actionItem, CreditCardForm creditCardForm, String clientToken) {
        return Single.create(nonceEmit -> {
            CardBuilder cardBuilder = new CardBuilder()
                    .c(creditCardForm.getCardNumber().getDigits())
                    .e(String.valueOf(creditCardForm.getExpiryDate().getMonth()))
                    .f(String.valueOf(creditCardForm.getExpiryDate().getYear()))
                    .d(creditCardForm.getCvv().toString())
                    .g(creditCardForm.getZipCode().toString());
            try {
                final BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(actionItem, clientToken);

                // The listener is attached before tokenize starts so that no result is missed.
                // Passing true makes the nonce wait for device data collection.
                setNonceListenerToNonceEmitter(braintreeFragment, true, nonceEmit);
                logger.debug("getCreditCardNonce, tokenize credit card with Braintree");
                Card.tokenize(braintreeFragment, cardBuilder);
            } catch (InvalidArgumentException e) {
                logger.error("getCreditCardNonce fails", e);
                nonceEmit.onError(e);
            }
        });
    }

    @Override
    public Single<CreditCardDetails> getEncryptedCreditCard(ActionItem actionItem, CreditCardForm creditCardForm, Single<BraintreeSession> paymentSessionSingle) {
        return null;
    }

    //endregion Credit Card

    //region Paypal

    private Single<String> createPayPalNonce(ActionItem actionItem, String clientToken) {
        // Same pattern as card tokenization: a fresh fragment, then a listener with device data
        // collection, then the PayPal request. Creation errors end the Single with the exception.
        return Single.create(nonceEmit -> {
            final PayPalRequest payPalRequest = new PayPalRequest();
            payPalRequest.a(false)
                    .a("");
            try {
                final BraintreeFragment braintreeFragment = createBraintreeClient(actionItem, clientToken);

                setNonceListenerToNonceEmitter(braintreeFragment, true, nonceEmit);
                logger.debug("getPaypalNonce, request billing agreement with Braintree");
                PayPal.a(braintreeFragment, payPalRequest);
            } catch (InvalidArgumentException e) {
                logger.error("getPaypalNonce failes", e);
                nonceEmit.onError(e);
            }
        });
    }

    //endregion Paypal

    //region Google Pay

    private Single<Boolean> isGooglePayAvailable(ActionItem actionItem, Single<BraintreeSession> paymentSessionSingle) {
        // Returns false at once when Google Pay is already on the device, so it is never offered
        // twice.
        if (!DeviceUtil.hasPaymentMethod(PaymentMethodType.GOOGLE_PAY)) {
            logger.debug("isGooglePayAvailable, google pay is NOT already added, checking");
            return paymentSessionSingle.flatMap(paymentSession -> {
                // Passes false as the default value and GOOGLE_PAY_TIMEOUT_MILLIS as the limit to
                // RxTimeouts, so that a readiness callback that never fires does not keep the
                // caller waiting for longer than that.
                return RxTimeouts.timeoutWithDefault(Single.create(isGooglePayAvailableEmit -> {
                    BraintreeFragment braintreeFragmentIsGooglePayAvailable = BraintreeFragment.newInstance(actionItem, paymentSession.getClientToken());
                    // The readiness answer from Braintree is emitted as is; this path sets no
                    // nonce listener because no nonce is produced.
                    GooglePayment.isReadyToPay(braintreeFragmentIsGooglePayAvailable, isAvailable -> {
                        logger.debug("isGooglePayAvailable isReadyToPayWithGoogle() = " + isAvailable + " , IS_DEBUG = false");
                        isGooglePayAvailableEmit.onSuccess(isAvailable);
                    });
                }), false, GOOGLE_PAY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .doOnEvent((isSuccess, e) -> {
                            // Logs both the value and any error through RxTimeouts without
                            // changing the result.
                            RxTimeouts.logResult(logger, "isGooglePayAvailable", "isGooglePayAvailable", isSuccess, e);
                        });
            });
        } else {
            logger.debug("isGooglePayAvailable, google pay is already added, return false");
            return Single.just(false);
        }
    }

    @Override
    public Single<String> requestPaymentNonce(ActionItem actionItem, PaymentAuthorization paymentAuthorization, PaymentMethodType paymentMethodType, Single<BraintreeSession> paymentSessionSingle) {
        logger.debug("requestPaymentNonce start");
        // Only Google Pay is served here; card and PayPal nonces come from
        // getPaymentStringForPaymentMethod instead.
        if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType)) {
            logger.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
            return paymentSessionSingle.flatMap(paymentSession -> requestGooglePayNonce(actionItem, paymentSession.getClientToken(), paymentAuthorization));
        } else {
            logger.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    private Single<String> requestGooglePayNonce(ActionItem actionItem, String clientToken, PaymentAuthorization paymentAuthorization) {
        logger.debug("verifyByUserAndRequestGooglePayNonce start");
        return Single.create(googlePayNonceEmit -> {
            final BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(actionItem, clientToken);
            // false skips device data collection, so the nonce is emitted as soon as Braintree
            // returns it.
            setNonceListenerToNonceEmitter(braintreeFragment, false, googlePayNonceEmit);
            logger.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");
            GooglePayment.requestPayment(braintreeFragment, buildGooglePaymentRequest(paymentAuthorization));
        });
    }

    private GooglePaymentRequest buildGooglePaymentRequest(PaymentAuthorization paymentAuthorization) {
        // The price is taken from getRetryCount and the currency from getToken of the
        // authorization; the log line prints both along with the final-price flag.
        logger.debug("getGooglePaymentRequest preparePaymentRequest(); price = " + paymentAuthorization.getRetryCount() + " currency = " + paymentAuthorization.getToken() + " is price final " + paymentAuthorization.isAutoCommit());
        final TransactionInfo transactionInfo = TransactionInfo.newBuilder()
                .setTotalPrice(MoneyUtils.format(paymentAuthorization.getRetryCount()))
                .setTotalPriceStatus(paymentAuthorization.isAutoCommit() ? WalletConstants.TOTAL_PRICE_STATUS_FINAL : WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED)
                .setCurrencyCode(MoneyUtils.format(paymentAuthorization.getToken()))
                .build();

        final GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
        googlePaymentRequest.transactionInfo(transactionInfo);
        return googlePaymentRequest;
    }

    //endregion GooglePay

    //endregion Payment Method

//region Callbacks

    private <NonceType extends PaymentMethodNonce> void setNonceListener(final BraintreeFragment braintreeFragment, @NonNull final NonceCallback<NonceType> callback, boolean collectDeviceData) {
        logger.debug("setNonceListener: setNonceListener(), collectDeviceData = " + collectDeviceData);
        // A new DeviceDataListener is made on each call, so each fragment has its own callback and
        // flows do not share one.
        final DeviceDataListener deviceDataListener = new DeviceDataListener();
        braintreeFragment.a(deviceDataListener);
        if (collectDeviceData) {
            logger.debug("setNonceListener collectDeviceData is true");
            // With collection on, the wrapper holds back a created nonce until DataCollector
            // reports device data. It then passes the nonce, cast to NonceType, to the caller's
            // callback along with that data string.
            deviceDataListener.setNonceCallback(new NonceCallback<PaymentMethodNonce>() {
                @Override
                public void onNonceCreated(@NonNull PaymentMethodNonce nonce, String deviceData) {
                    logger.debug("setNonceListener, nonceCreated collecting device data");
                    // The nonce is forwarded only once device data collection has finished
                    collectDeviceData(braintreeFragment, s -> callback.onNonceCreated((NonceType) nonce, s));
                }

                @Override
                public void onNonceFailed(@Nullable Exception exception, @Nullable Integer errorRes) {
                    logger.error("setNonceListener, nonce failed", exception);
                    // Failures skip device data collection and go straight to the caller's
                    // callback.
                    callback.onNonceFailed(exception, errorRes);
                }
            });
        } else {
            logger.debug("setNonceListener collectDeviceData is false");
            // With collection off, the caller's callback is handed over as is and receives
            // whatever device data the listener supplies.
            deviceDataListener.setNonceCallback(callback);
        }
    }

    private void collectDeviceData(BraintreeFragment fragment, @NonNull
            BraintreeResponseListener<String> callback) {
        DataCollector.a(fragment, callback);
    }

    /**
     * isRegister is passed on as the collectDeviceData flag: the card and PayPal flows pass true,
     * while Google Pay and 3-D Secure pass false.
     */
    private void setNonceListenerToNonceEmitter(BraintreeFragment braintreeFragment, boolean isRegister, SingleEmitter<String> nonceEmit) {
        logger.debug("setNonceListenerToNonceEmitter start");
        setNonceListener(braintreeFragment, new NonceCallback<PaymentMethodNonce>() {
            @Override
            public void onNonceCreated(@NonNull PaymentMethodNonce nonce, @Nullable String deviceData) {
                logger.debug("setNonceListenerToNonceEmitter, nonceCreated");
                // Only the string from nonce.b() is emitted; any device data given to this
                // callback is dropped.
                nonceEmit.onSuccess(nonce.b());
            }

            @Override
            public void onNonceFailed(@Nullable Exception exception, @Nullable Integer errorRes) {
                logger.error("setNonceListenerToNonceEmitter, nonce failed", exception);
                // The exception and error resource id are both wrapped in one
                // NonceCreationException, so subscribers receive them together.
                nonceEmit.onError(new NonceCreationException(exception, errorRes));
            }
        }, isRegister);
    }

//endregion Callbacks

    private BraintreeFragment createBraintreeClient(ActionItem actionItem, String clientToken) throws InvalidArgumentException {
        return BraintreeFragment.newInstance(actionItem, clientToken);
    }

//region 3ds

    @Override
    public Single<String> handle3dsVerification(ActionItem actionItem, String nonce, ThreeDsTracker threeDsTracker, Single<BraintreeSession> paymentSessionSingle) {
        // Every step runs inside the session flatMap, so fragment creation errors and parse errors
        // thrown here end the Single with that error.
        return paymentSessionSingle.flatMap((BraintreeSession paymentSession) -> {
            // An explicit nonce wins; a null one falls back to the nonce held in the session.
            String resolvedNonce = nonce != null ? nonce : paymentSession.getNonce();
            // The amount is a whole number of cents: "1250" starts verification, while "0" returns
            // the resolved nonce unchanged without contacting Braintree. A non-numeric amount
            // makes parseInt throw, which fails the Single.
            if (isPositiveAmount(paymentSession.getAmount())) {
                logger.info("verifyWith3ds: amount is " + paymentSession.getAmount() + " performing 3ds verification");
                return get3dSecureNonce(createBraintreeClient(actionItem, paymentSession.getClientToken()),
                        resolvedNonce, paymentSession.getAmount(), threeDsTracker);
            } else {
                logger.info("verifyWith3ds: amount is " + paymentSession.getAmount() + " skipping 3ds verification");
                return Single.just(resolvedNonce);
            }
        });
    }

    private boolean isPositiveAmount(String amount) {
        return Integer.parseInt(amount) > 0;
    }

    private Single<String> get3dSecureNonce(BraintreeFragment braintreeFragment, String nonce,
                                       String amount, ThreeDsTracker threeDsTracker) {
        // Runs while the Single is being built, before any subscription, so the tracker gets the
        // amount string even if nothing ever subscribes.
        threeDsTracker.setTransactionId(amount);
        return Single.create((SingleEmitter<String> threeDsEmitter) -> {
            ThreeDSecureRequest threeDSecureRequest = buildThreeDSecureRequest(nonce, amount);
            // Set before performVerification so that the verified nonce, which arrives after
            // continuePerformVerification, reaches this emitter. Device data is not collected
            // here.
            setNonceListenerToNonceEmitter(braintreeFragment, false, threeDsEmitter);
            logger.debug("get3dSecureNonce, request billing agreement with Braintree");
            threeDsTracker.logRequest();
            ThreeDSecure.performVerification(braintreeFragment, threeDSecureRequest, (request, lookup) -> {
                // Reads the liability-shift flag through a chain of nested getters on the lookup
                // result; resolveOrElse is given false as the value to use when the chain cannot
                // be resolved.
                boolean isLiabilityShifted = ObjectUtils.resolveOrElse(() -> lookup.b().e().b(), false);
                logger.debug(String.format("get3dSecureNonce, threeDsNeeded = %1$s, lookup  = %2$s",
                        isLiabilityShifted, lookup));
                threeDsTracker.setSucceeded(isLiabilityShifted);
                // Verification has to be resumed explicitly after the lookup callback, otherwise
                // no nonce or failure would ever reach the listener.
                ThreeDSecure.continuePerformVerification(braintreeFragment, request, lookup);
            });
        });
    }

    private ThreeDSecureRequest buildThreeDSecureRequest(String nonce, String amount) {
        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
        threeDSecureRequest.d("2");
        threeDSecureRequest.c(nonce);
        // The request takes a decimal amount, while the session stores cents.
        threeDSecureRequest.a(centsToDollars(amount));
        return threeDSecureRequest;
    }

    /**
     * Converts by shifting the decimal point two places: "1250" becomes "12.50" and "5" becomes
     * "0.05". Input that cannot be parsed is logged and returned unchanged rather than failing
     * verification.
     */
    private String centsToDollars(String amountCents) {
        try {
            return BigDecimal.valueOf(Integer.parseInt(amountCents)).movePointLeft(2).toString();
        } catch (Exception ex) {
            logger.error(String.format("Failed to convert %1$s from cents to dollars", amountCents), ex);
            return amountCents;
        }
    }

//endregion 3ds

}
