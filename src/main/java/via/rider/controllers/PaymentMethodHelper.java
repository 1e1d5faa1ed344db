/*
 * Builds the list of payment methods a rider can add, and turns a chosen method plus its
 * provider's output into a PaymentMethodDetails2. getPaymentMethods streams the server's available
 * methods and drops those with no type. Unless told to skip, it asks each method's provider
 * whether the method can be added, handing it an ADD_PAYMENT_METHOD session request built from the
 * activity. Any error replaces the result with a single credit card fallback. initPaymentMethod
 * picks a path from the provider's PaymentIdType: encrypted card details, a nonce or visible-data
 * string that may pass through 3DS, or the given nonce as is. The nonce and 3DS helpers hand the
 * work to the provider, and the class keeps no state besides its logger.
 */
package via.rider.controllers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

import via.rider.activities.ActionItem;
import via.rider.activities.PaymentActivityBase;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.transaction.PaymentAction;
import via.rider.frontend.entity.creditcard.CardDetailsRequest;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.BankAccountDetails;
import via.rider.model.payments.PaymentAuthorization;
import via.rider.model.payments.PaymentMethod;
import via.rider.model.payments.PaymentMethod.PaymentIdType;
import via.rider.model.payments.PaymentMethodFactory;
import via.rider.model.payments.ThreeDsTracker;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DeviceUtil;
import via.rider.util.RxTimeouts;

public class PaymentMethodHelper
{
    private static final ViaLogger logger = ViaLogger.getLogger(PaymentMethodHelper.class);

    /**
     * Each typed method goes through getAvailablePaymentMethod one at a time and in server order,
     * so the result keeps the server's order minus the methods whose provider said no. Example:
     * [card, typeless, wallet] with the wallet check emitting false gives [card]. A null or empty
     * response list returns an empty list without asking any provider.
     */
    public Single<List<via.rider.frontend.entity.payment.PaymentMethod>> getPaymentMethods(final PaymentActivityBase paymentActivity,
                                                     final AvailablePaymentMethodsResponse
                                                         availablePaymentMethodsResponse,
                                                     final String riderId,
                                                     final boolean shouldShowLoading,
                                                     final boolean skipVerifyAddAvailability)
    {
        logger.debug("getPaymentMethodListFromResponse availablePaymentMethodsResponse = " +
            availablePaymentMethodsResponse);
        // Read once and kept, so the error fallback searches the same list the stream was built
        // from.
        final List<via.rider.frontend.entity.payment.PaymentMethod> availablePaymentMethods =
            availablePaymentMethodsResponse.getAvailablePaymentMethodsDetails();

        if (!ListUtils.isEmpty(availablePaymentMethods))
        {
            // concatMap waits for one provider check to finish before subscribing to the next.
            return  Observable.fromIterable(availablePaymentMethods)
                    .filter(paymentMethodInfo -> paymentMethodInfo.getPaymentMethodType() != null)
                    .doOnNext(paymentMethodInfo ->
                        RxTimeouts.logStep(logger, "getPaymentMethodListFromResponse:filter","paymentMethodInfo", paymentMethodInfo, null))
                    .concatMap(paymentMethodInfo -> getAvailablePaymentMethod(paymentActivity,
                        riderId, shouldShowLoading, paymentMethodInfo, skipVerifyAddAvailability))
                    .toList()
                    .onErrorReturn(error ->
                    {
                        logger.error("getPaymentMethodListFromResponse Filtering payment methods failed, retrieving fallback methods", error);
                        return getFallbackPaymentMethods(availablePaymentMethods);
                    });
        }
        else
        {
            logger.error("getPaymentMethodListFromResponse No methods available");
            return Single.just(Collections.emptyList());
        }
    }

    /**
     * Emits the method once or emits nothing, so concatMap in getPaymentMethods can drop it
     * without an error. With skipVerifyAddAvailability set, the provider is not looked up and no
     * session request is built.
     */
    private Observable<via.rider.frontend.entity.payment.PaymentMethod> getAvailablePaymentMethod
        (final PaymentActivityBase paymentActivity, final String riderId,
         final boolean shouldShowLoading, final via.rider.frontend.entity.payment.PaymentMethod paymentMethod, final boolean skipVerifyAddAvailability)
    {
        if (skipVerifyAddAvailability)
        {
            return Observable.just(paymentMethod);
        }

        final PaymentMethod paymentProvider = getPaymentProvider(paymentMethod);
        // Emits the method only when its provider reports that it can be added
        return paymentProvider.canAddPaymentMethod(paymentActivity, paymentMethod.getPaymentMethodType(),
                addPaymentMethod(paymentActivity, riderId, shouldShowLoading, paymentProvider, paymentMethod.getPaymentMethodType()))
            .doOnEvent((isAvailable, error) ->
                RxTimeouts.logStep(logger, "getAvailablePaymentMethod", "canAddPaymentMethod", isAvailable, error))
            .filter(Boolean::booleanValue)
            .map(isAvailable -> paymentMethod)
            .toObservable();
    }

    /**
     * Builds an add-payment-method client request with both null arguments left unset, then maps
     * it through the activity's getPaymentClientDataResult to the session the provider needs.
     */
    private Single<BraintreeSession> addPaymentMethod(final PaymentActivityBase paymentActivity,
                                                 final String riderId,
                                                 final boolean shouldShowLoading,
                                                 final PaymentMethod paymentMethod,
                                                 final PaymentMethodType paymentMethodType)
    {
        return paymentActivity
            .buildPaymentClientRequest(riderId, shouldShowLoading, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentMethod, paymentMethodType)
            .flatMap(paymentActivity::getPaymentClientDataResult);
    }

    /**
     * Resolved from the provider type of the entity, not from its method type.
     */
    private PaymentMethod getPaymentProvider(via.rider.frontend.entity.payment.PaymentMethod paymentMethod)
    {
        return PaymentMethodFactory.getPaymentMethod(paymentMethod.getPaymentProviderType());
    }

    // Falls back to a single credit card entry when a matching one is among the available methods
    private List<via.rider.frontend.entity.payment.PaymentMethod> getFallbackPaymentMethods(@Nullable List<via.rider.frontend.entity.payment.PaymentMethod> availablePaymentMethods)
    {
        logger.error("something went wrong. getFallbackPaymentMethods()");
        // The same display name is used for the lookup entry and for the fallback entry, so both
        // carry the localized credit card label.
        final String creditCardName = DeviceUtil.getPaymentMethodDisplayName(PaymentMethodType.CREDIT_CARD);
        // This lookup exists only for the equality test in findMatchingPaymentMethod. Whether it
        // matches depends on how PaymentMethod defines equals.
        final via.rider.frontend.entity.payment.PaymentMethod lookupMethod = new via.rider.frontend.entity.payment.PaymentMethod(
            PaymentMethodType.CREDIT_CARD, creditCardName, "", "", false, null, false, null, false);
        final via.rider.frontend.entity.payment.PaymentMethod matchingMethod = findMatchingPaymentMethod(lookupMethod, availablePaymentMethods);
        List<via.rider.frontend.entity.payment.PaymentMethod> fallbackPaymentMethod;
        // Only the provider type and the zip requirement come from the matched entry; every other
        // field of the fallback is fixed. With no match, or a null or empty list, the result is an
        // empty list.
        if (matchingMethod != null)
        {
            fallbackPaymentMethod = Collections.singletonList(new via.rider.frontend.entity.payment.PaymentMethod(
            PaymentMethodType.CREDIT_CARD, creditCardName, "", "", false, null, false, matchingMethod.getPaymentProviderType(), matchingMethod.isZipRequired()));
        }
        else
        {
            fallbackPaymentMethod = Collections.emptyList();
        }
        return fallbackPaymentMethod;
    }

    /**
     * Linear scan that returns the first entry equal to the lookup, or null when none matches or
     * the list is null or empty.
     */
    private via.rider.frontend.entity.payment.PaymentMethod findMatchingPaymentMethod(@NonNull final via.rider.frontend.entity.payment.PaymentMethod lookupMethod,
                                                     @Nullable final List<via.rider.frontend.entity.payment.PaymentMethod> availablePaymentMethods)
    {
        via.rider.frontend.entity.payment.PaymentMethod matchingMethod = null;

        if (!ListUtils.isEmpty(availablePaymentMethods))
        {
            for (final via.rider.frontend.entity.payment.PaymentMethod method : availablePaymentMethods)
            {
                if (lookupMethod.equals(method))
                {
                    matchingMethod = method;
                    break;
                }
            }
        }

        return matchingMethod;
    }

    /**
     * Asks the given payment provider to build its payment method data.
     */
    public Single<PaymentMethodInfo> requestProviderToken(final ActionItem clientTokenRequestActionItem,
                                                     final String riderId,
                                                     final PaymentMethod paymentMethod)
    {
        // No work of its own: the result is whatever the provider's buildPaymentMethodData emits.
        return paymentMethod.buildPaymentMethodData(clientTokenRequestActionItem, riderId);
    }

    /**
     * The branch is chosen by the provider resolved from paymentMethod, while the paymentProvider
     * argument is used only for the 3DS decision on the string path. nonce and
     * shouldStoreByDefault reach the result only on the default path; the other paths pass null
     * and false.
     */
    public Single<PaymentMethodDetails2> initPaymentMethod(final ActionItem actionItem,
                                                      final via.rider.frontend.entity.payment.PaymentMethod paymentMethod,
                                                      final CreditCardForm creditCardForm,
                                                      final String nonce,
                                                      @Nullable final Long amount,
                                                      @Nullable final CardDetailsRequest creditCard,
                                                      final boolean shouldStoreByDefault,
                                                      final ThreeDsTracker threeDsTracker,
                                                      final PaymentMethod paymentProvider,
                                                      final BankAccountDetails bankAccountDetails,
                                                      final Single<BraintreeSession> paymentSessionRequest)
    {
        final PaymentMethodType paymentMethodType = paymentMethod.getPaymentMethodType();
        final PaymentIdType paymentIdType = getPaymentProvider(paymentMethod).getPaymentIdType(paymentMethodType);
        // PaymentIdType comes from the resolved provider for this method type, so one provider can
        // route different types down different paths.
        switch (paymentIdType)
        {
            case CREDIT_CARD:
                return getEncryptedCardPaymentMethod(actionItem, paymentMethod, creditCardForm, amount,
                                                     creditCard, paymentSessionRequest);
            case NONCE:
            case VISIBLE_DATA:
                // With no card details, isDefault stays null rather than false, leaving the
                // default flag unset in the details.
                final Boolean isDefault = creditCard != null ? creditCard.isDefault() : null;
                return getPaymentStringMethod(actionItem, paymentMethod, creditCardForm, bankAccountDetails, amount,
                                              paymentIdType, isDefault, threeDsTracker, paymentSessionRequest,
                                              paymentMethodType, paymentProvider);
            default:
                final Boolean isDefaultCard = creditCard != null ? creditCard.isDefault() : null;
                // Nothing is asked of the provider here: the caller's nonce is placed in the
                // details with no payment info, device data or visible data.
                return createPaymentMethodObservable(paymentMethod, null, null, nonce, null, amount, isDefaultCard, shouldStoreByDefault);
        }
    }

    /**
     * Gets encrypted card details from the provider and wraps them with the raw card request in a
     * PaymentInfo. Nonce, device data and visible data stay null, and shouldStoreByDefault is
     * always false on this path.
     */
    private Single<PaymentMethodDetails2> getEncryptedCardPaymentMethod(final ActionItem actionItem,
                                                                   final via.rider.frontend.entity.payment.PaymentMethod paymentMethod,
                                                                   final CreditCardForm creditCardForm,
                                                                   @Nullable final Long amount,
                                                                   @Nullable final CardDetailsRequest creditCard,
                                                                   final Single<BraintreeSession> paymentSessionRequest)
    {

        logger.debug("getEncryptedCardObservable is called");
        return getPaymentProvider(paymentMethod)
            .getEncryptedCreditCard(actionItem, creditCardForm, paymentSessionRequest)
            .doOnEvent((encryptedCardDetails, exception) ->
                    RxTimeouts.logStep(logger, "getEncryptedCardObservable", "encryptedCardDetails", encryptedCardDetails, exception))
            .flatMap(encryptedCardDetails ->
                    createPaymentMethodObservable(paymentMethod,
                        new PaymentInfo(encryptedCardDetails, creditCard), null, null, null, amount,
                        creditCard != null ? creditCard.isDefault() : null, false));
    }

    /**
     * The provider first yields a payment string, which 3DS may then replace. The final string
     * goes into the nonce slot for NONCE or the visible-data slot for VISIBLE_DATA, and the other
     * slot stays null. Example: with NONCE and string s, the details carry nonce s and no visible
     * data.
     */
    private Single<PaymentMethodDetails2> getPaymentStringMethod(final ActionItem actionItem,
                                                            final via.rider.frontend.entity.payment.PaymentMethod paymentMethod,
                                                            final CreditCardForm creditCardForm,
                                                            final BankAccountDetails bankAccountDetails,
                                                            @Nullable final Long amount,
                                                            final PaymentIdType paymentIdType,
                                                            final Boolean isDefault,
                                                            final ThreeDsTracker threeDsTracker,
                                                            final Single<BraintreeSession> paymentSessionRequest,
                                                            final PaymentMethodType paymentMethodType,
                                                            final PaymentMethod paymentProvider)
    {
        logger.debug("getPaymentStringObservable is called");
        return getPaymentProvider(paymentMethod)
            .getPaymentStringForPaymentMethod(actionItem, paymentMethod.getPaymentMethodType(), creditCardForm,
                                              bankAccountDetails, paymentSessionRequest)
            .doOnEvent((paymentString, exception) ->
                    RxTimeouts.logStep(logger, "getPaymentStringObservable", "paymentString is null ? ",
                            paymentString != null, exception))
            .flatMap(paymentString -> {
                Single<String> observable;
                // Runs 3DS verification on the payment string when both the feature and the method require it
                if (shouldVerifyWith3ds(null, actionItem) && isPaymentMethodRequire3ds(paymentMethodType, paymentProvider))
                {
                    // The tracker logs the 3DS outcome, success or error, before the verified
                    // string moves on.
                    observable = requestPaymentString(actionItem, paymentString, threeDsTracker, paymentSessionRequest, paymentProvider).
                            doOnEvent(threeDsTracker::logResponse);
                }
                else
                {
                    observable = Single.just(paymentString);
                }
                return observable;
            })
            .flatMap(paymentString ->
                   createPaymentMethodObservable(paymentMethod, null,
                           PaymentIdType.NONCE.equals(paymentIdType) ? paymentString : null,
                           null,
                           PaymentIdType.VISIBLE_DATA.equals(paymentIdType) ? paymentString : null,
                           amount, isDefault, false))
            ;
    }

    /**
     * No async work: wraps a fresh PaymentMethodDetails2 in Single.just, taking type and provider
     * type from the entity. Every caller in this class passes null for deviceData.
     */
    private Single<PaymentMethodDetails2> createPaymentMethodObservable(
        final via.rider.frontend.entity.payment.PaymentMethod paymentMethod,
        final PaymentInfo paymentInfo,
        final String nonce,
        final String deviceData,
        final String visibleData,
        final Long amount,
        final Boolean isDefault,
        final boolean shouldStoreByDefault)
    {
        logger.debug("getPaymentMethodForInit is called");
        return Single.just(new PaymentMethodDetails2(paymentMethod.getPaymentMethodType(), paymentMethod.getPaymentProviderType(), paymentInfo, isDefault, amount, nonce, deviceData,visibleData, shouldStoreByDefault));
    }

    /**
     * Requests a payment nonce from the given payment provider, or an empty result when there is no provider.
     */
    public Single<Optional<PaymentNonce>> requestPaymentNonce(@NonNull final ActionItem paymentNonceRequestActionItem,
                                                         @NonNull final PaymentAuthorization paymentAuthorization,
                                                         @Nullable final PaymentMethodType paymentMethodType,
                                                         @Nullable final PaymentMethod paymentProvider,
                                                         @NonNull final Single<BraintreeSession> paymentSessionRequest)
    {
        logger.debug("requestPaymentNonce is called");
        if (paymentProvider != null)
        {
            return paymentProvider.requestPaymentNonce(paymentNonceRequestActionItem, paymentAuthorization,
                                                       paymentMethodType, paymentSessionRequest)
            .doOnEvent((nonce, exception) ->
                RxTimeouts.logStep(logger, "requestPaymentNonce", "nonce is null ? ", nonce != null, exception))
            .map(nonce ->
                Optional.of(new PaymentNonce(nonce, paymentMethodType))
           );
        }
        else
        {
            return Single.just(Optional.empty());
        }
    }

    /**
     * Hands the string straight to the provider's 3DS handling; paymentProvider is dereferenced
     * with no null check.
     */
    public Single<String> requestPaymentString(@NonNull final ActionItem actionItem,
                                          @Nullable final String paymentString,
                                          final ThreeDsTracker threeDsTracker,
                                          @NonNull final Single<BraintreeSession> paymentSessionRequest,
                                          final PaymentMethod paymentProvider)
    {
        return paymentProvider.handle3dsVerification(actionItem, paymentString, threeDsTracker, paymentSessionRequest);
    }

    /**
     * True only when the 3DS toggle is on and either there is no authorization or its retry count
     * is above zero. Example: with the toggle on, a retry count of 0 gives false and a retry count
     * of 1 gives true. A new FeatureToggleRepository is built on every call.
     */
    public boolean shouldVerifyWith3ds(final PaymentAuthorization paymentAuthorization, final Context context)
    {
        final FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(context);
        final boolean is3dsAvailable = featureToggleRepository.shouldVerifyWith3ds();
        final boolean amountIsHigherThanZeroOrUnknown = paymentAuthorization == null || paymentAuthorization.getRetryCount() > 0;
        logger.info("shouldVerifyWith3ds: is3dsAvailable = " + is3dsAvailable + ", amountIsHigherThanZeroOrUnknown = " + amountIsHigherThanZeroOrUnknown);
        return is3dsAvailable && amountIsHigherThanZeroOrUnknown;
    }

    /**
     * The answer is the provider's isPaymentMethodStorable for the type, so a type counts as
     * needing 3DS exactly when the provider can store it.
     */
    public boolean isPaymentMethodRequire3ds(PaymentMethodType paymentMethodType, PaymentMethod paymentProvider)
    {
        boolean isPaymentMethodStorable = paymentProvider.isPaymentMethodStorable(paymentMethodType);
        logger.info("isPaymentMethodRequire3ds: " + isPaymentMethodStorable);
        return isPaymentMethodStorable;
    }
}
