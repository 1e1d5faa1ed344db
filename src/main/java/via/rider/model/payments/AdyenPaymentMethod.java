/*
 * Adapts a payment provider to the PaymentMethod contract using Adyen's client-side card
 * encryption and Jackson. Callers take the shared object from getInstance and ask
 * canAddPaymentMethod whether a type may be added. Card entry goes through getEncryptedCreditCard:
 * it waits for the session, encrypts the form fields with the session's client encryption key, and
 * converts the result into CreditCardDetails. PAYPAL and SEPA produce a string instead. For PAYPAL
 * the session's payment action is handed to PaymentActionHelper; for SEPA the bank details are
 * written as JSON. No instance fields exist, so the shared object carries nothing from one call to
 * the next.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Single;

import via.rider.activities.ActionItem;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.card.CreditCardDetails;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.fragments.PaymentActionHelper;
import via.rider.input.card.ExpiryDateInput;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DeviceUtil;
import via.rider.util.RxTimeouts;

public class AdyenPaymentMethod implements PaymentMethod {
    private static final ViaLogger logger = ViaLogger.getLogger(AdyenPaymentMethod.class);
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdyenPaymentMethod instance;

    /**
     * PAYPAL and SEPA each have their own branch. Every other type, CREDIT_CARD included, fails
     * with PaymentMethodNotSupportedException, because cards go through getEncryptedCreditCard.
     * creditCardForm is never read here.
     */
    @Override
    public Single<String> getPaymentStringForPaymentMethod(ActionItem requester, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, BankAccountDetails bankAccountDetails, Single<BraintreeSession> braintreeSession) {
        if (PaymentMethodType.PAYPAL.equals(paymentMethod)) {
            return resolvePaymentActionUrl(requester, braintreeSession);
        } else if (PaymentMethodType.SEPA.equals(paymentMethod)) {
            return serializeBankDetails(bankAccountDetails);
        } else {
            logger.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    private Single<String> serializeBankDetails(BankAccountDetails bankAccountDetails) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            return Single.just(mapper.writeValueAsString(bankAccountDetails));
        } catch (JsonProcessingException e) {
            return Single.error(e);
        }
    }

    /**
     * Nothing happens until the returned Single is subscribed. The payment action's string form,
     * obtained through resolveOrNull, is checked with TextUtils.isEmpty. A null or empty result
     * fails with PaymentMethodNotSupportedException and never reaches PaymentActionHelper.
     */
    private Single<String> resolvePaymentActionUrl(ActionItem requester, Single<BraintreeSession> braintreeSession) {
        return braintreeSession.flatMap(braintreeToken -> {
            String paymentActionString = ObjectUtils.resolveOrNull(() -> braintreeToken.getPaymentAction().toString());
            if (!TextUtils.isEmpty(paymentActionString)) {
                return PaymentActionHelper.handlePaymentAction(requester, paymentActionString);
            } else {
                return Single.error(new PaymentMethodNotSupportedException());
            }
        });
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static AdyenPaymentMethod getInstance() {
        if (null == instance) {
            instance = new AdyenPaymentMethod();
        }
        return instance;
    }

    /**
     * Each stage logs its value or error through RxTimeouts.logResult. An exception thrown while
     * encrypting or converting comes out as an error of the returned Single, because RxJava's map
     * catches it. The key is read from the session only after the session emits.
     */
    @Override
    public Single<CreditCardDetails> getEncryptedCreditCard(ActionItem requester, CreditCardForm creditCardForm, Single<BraintreeSession> token) {
        return token.map(braintreeToken -> encryptCreditCard(braintreeToken.getClientEncryptionKey(), creditCardForm))
                .doOnEvent((encryptedCard, throwable) -> RxTimeouts.logResult(logger, "getEncryptedCreditCard::getEncryptedCard", "encryptedCard", encryptedCard, throwable))
                .map(this::toViaEncryptedCard)
                .doOnEvent((cardDetails, throwable) -> RxTimeouts.logResult(logger, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia", "encryptedCardDetails", cardDetails, throwable));
    }

    private EncryptedCard encryptCreditCard(String encryptionKey, CreditCardForm creditCardForm) {
        return new CardEncryptorImpl().encryptFields(toAdyenCard(creditCardForm), encryptionKey);
    }

    /**
     * The Card is built from the card number's digits, the expiry's month and year as ints, and
     * the CVV's string form.
     */
    private Card toAdyenCard(CreditCardForm creditCardForm) {
        logger.debug("convertViaCreditCardToAdyenCard, expiry date is " + creditCardForm.getExpiryDate());
        ExpiryDate expiryDate = new ExpiryDate(creditCardForm.getExpiryDate());

        return new Card.Builder()
                .setNumber(creditCardForm.getCardNumber().getDigits())
                .setExpiryDate(expiryDate.month, expiryDate.year)
                .setSecurityCode(creditCardForm.getCvv().toString())
                .build();
    }

    /**
     * Copies the month and year out of ExpiryDateInput so Card.Builder.setExpiryDate gets two
     * plain ints.
     */
    private class ExpiryDate {
        int month;
        int year;

        // the month and the full year, as ExpiryDateInput gives them
        ExpiryDate(ExpiryDateInput expiryDateInput) {
            this.month = expiryDateInput.getMonth();
            this.year = expiryDateInput.getYear();
        }
    }

    /**
     * The argument order (number, security code, month, year) must match the CreditCardDetails
     * constructor. Every value passed stays encrypted.
     */
    private CreditCardDetails toViaEncryptedCard(EncryptedCard encryptedCard) {

        return new CreditCardDetails(
                encryptedCard.getEncryptedNumber(),
                encryptedCard.getEncryptedSecurityCode(),
                encryptedCard.getEncryptedExpiryMonth(),
                encryptedCard.getEncryptedExpiryYear()
        );

    }

    /**
     * CREDIT_CARD and PAYPAL are always allowed. CASH, VOUCHER, OPAL_PAY and SEPA are allowed
     * unless DeviceUtil reports them blocked, and every other type is refused. The answer is
     * immediate and ignores the session. A null type throws NullPointerException from the switch.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(ActionItem requester, PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case CREDIT_CARD:
            case PAYPAL: {
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);
            }
            case CASH:
            case VOUCHER:
            case OPAL_PAY:
            case SEPA: {
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !DeviceUtil.isPaymentMethodBlocked(paymentMethodType)));
                return Single.just(!DeviceUtil.isPaymentMethodBlocked(paymentMethodType));
            }
            default: {
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(false);
            }
        }
    }

    /**
     * PAYPAL and SEPA both map to NONCE, CREDIT_CARD maps to CREDIT_CARD, and everything else maps
     * to NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        switch (paymentMethod) {
            case CREDIT_CARD:
                logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
                return PaymentIdType.CREDIT_CARD;
            case PAYPAL:
                logger.debug("getPaymentIdType paymentMethodType is PAYPAL");
                return PaymentIdType.NONCE;
            case SEPA:
                return PaymentIdType.NONCE;
            default:
                logger.debug("getPaymentIdType paymentMethodType is = " + paymentMethod);
                return PaymentIdType.NONE;
        }
    }

    /**
     * Passes the token through unchanged. No 3DS step runs, and neither the tracker nor the
     * session is touched.
     */
    @Override
    public Single<String> handle3dsVerification(final ActionItem requester, final String threeDsToken, final ThreeDsTracker threeDsLogger, final Single<BraintreeSession> braintreeSession) {
        return Single.just(threeDsToken);
    }

    @Override
    public Single<String> requestPaymentNonce(final ActionItem requester, final PaymentAuthorization authorization, final PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");
        return null;
    }

    /**
     * Wraps the nonce with a null second argument and a fixed scheme-style string as the third.
     */
    @Override
    public Single<PaymentMethodInfo> buildPaymentMethodData(ActionItem requester, String nonce) {
        return Single.just(new PaymentMethodInfo(nonce, null, "example.rider.adyen://"));
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.ADYEN;
    }

    /**
     * No payment type is storable with this provider.
     */
    @Override
    public boolean isPaymentMethodStorable(@NonNull final PaymentMethodType paymentMethodType) {
        return false;
    }
}
