/*
 * Implements PaymentMethod for a provider whose card deal is requested straight from the app.
 * getPaymentStringForPaymentMethod waits for the session and takes its API URL, payment session,
 * terminal number, currency and locale. It builds an XML doDeal request from the card form, sends
 * it through ViaApi, and lets NonceResponseCallback complete the returned Single with the reply.
 * Only CREDIT_CARD has an id type (VISIBLE_DATA) and is always addable. Cash-like types depend on
 * DeviceUtil, and one shared instance comes from getInstance.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import java.io.IOException;

import via.rider.activities.ActionItem;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.card.CreditCardDetails;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DeviceUtil;
import via.rider.util.XmlWriter;

public class CreditGuardPaymentMethod implements PaymentMethod {
    private static final ViaLogger logger = ViaLogger.getLogger(CreditGuardPaymentMethod.class);
    private static CreditGuardPaymentMethod instance;

    /**
     * paymentMethod and bankAccountDetails are not read: every call sends a card deal. The form
     * must therefore hold a card number, an expiry and a CVV.
     */
    @Override
    public Single<String> getPaymentStringForPaymentMethod(ActionItem requester, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, BankAccountDetails bankAccountDetails, Single<BraintreeSession> braintreeSession) {
        return braintreeSession.flatMap(braintreeToken -> requestCreditGuardDeal(braintreeToken.getApiUrl(), braintreeToken.getPaymentSession(), braintreeToken.getTerminalNumber(), braintreeToken.getCurrencyName(), braintreeToken.getProviderLocale(), creditCardForm)
        );
    }

    /**
     * Single.create defers the request until subscription. The XML is built inside the emitter
     * lambda, so an IOException from XmlWriter becomes an error of the Single rather than being
     * thrown. The callback is handed the emitter, and it is what ends the Single.
     */
    private Single<String> requestCreditGuardDeal(final String apiUrl, final String paymentSession, final String terminalNumber, final String currencyName, final String providerLocale, final CreditCardForm creditCardForm) {
        return Single.create(emitter -> APIManager.getInstance().getApi(ViaApi.class)
                .requestCreditGuardPayment(apiUrl, paymentSession, buildCreditGuardRequest(creditCardForm, terminalNumber, currencyName, providerLocale))
                .enqueue(new NonceResponseCallback(this, emitter)));
    }

    /**
     * Tags must close in reverse of their opening order (doDeal, request, ashrait), or the
     * document nests wrongly. The whole card number and its last four digits are both sent. The
     * expiry's text goes out with every slash removed.
     */
    private String buildCreditGuardRequest(final CreditCardForm creditCardForm, final String terminalNumber, final String currencyName, final String providerLocale) throws IOException {
        XmlWriter xmlWriter = new XmlWriter("");
        xmlWriter.startTag("ashrait");
        xmlWriter.startTag("request");
        xmlWriter.addTextElement("command", "doDeal");
        xmlWriter.addTextElement("version", "2000");
        xmlWriter.addTextElement("language", providerLocale);
        xmlWriter.addTextElement("mayBeDuplicate", 0);
        xmlWriter.startTag("doDeal");
        xmlWriter.addTextElement("terminalNumber", terminalNumber);
        xmlWriter.addTextElement("cardNo", creditCardForm.getCardNumber().getNumber());
        xmlWriter.addTextElement("last4D", creditCardForm.getCardNumber().getLastFourDigits());
        xmlWriter.addTextElement("cardExpiration", creditCardForm.getExpiryDate().toString().replace("/", ""));
        xmlWriter.addTextElement("cvv", creditCardForm.getCvv().toString());
        xmlWriter.addTextElement("transactionType", "Debit");
        xmlWriter.addTextElement("creditType", "RegularCredit");
        xmlWriter.addTextElement("currency", currencyName);
        xmlWriter.addTextElement("transactionCode", "Phone");
        xmlWriter.addTextElement("validation", "AutoCommHold");
        xmlWriter.addTextElement("total", "100");
        xmlWriter.endTag("doDeal");
        xmlWriter.endTag("request");
        xmlWriter.endTag("ashrait");
        return xmlWriter.toString();
    }

    /**
     * Compares with CREDIT_CARD.equals, so a null type gives NONE instead of throwing.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethod));
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethod) ? PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE;
    }

    @Override
    public Single<String> handle3dsVerification(final ActionItem requester, final String threeDsToken, final ThreeDsTracker threeDsLogger, final Single<BraintreeSession> braintreeSession) {
        return Single.just(threeDsToken);
    }

    /**
     * Only CREDIT_CARD is always allowed. CASH, VOUCHER and OPAL_PAY follow DeviceUtil's block
     * check, while PAYPAL, SEPA and all other types fall to the default and are refused. A null
     * type throws NullPointerException from the switch.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(ActionItem requester, PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case CREDIT_CARD: {
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);
            }
            case CASH:
            case VOUCHER:
            case OPAL_PAY: {
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !DeviceUtil.isPaymentMethodBlocked(paymentMethodType)));
                return Single.just(!DeviceUtil.isPaymentMethodBlocked(paymentMethodType));
            }
            default: {
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(false);
            }
        }
    }

    @Override
    public Single<String> requestPaymentNonce(final ActionItem requester, final PaymentAuthorization authorization, final PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");
        return null;
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.CREDIT_GUARD;
    }

    @Override
    public boolean isPaymentMethodStorable(@NonNull final PaymentMethodType paymentMethodType) {
        return false;
    }

    @Override
    public Single<CreditCardDetails> getEncryptedCreditCard(ActionItem requester, CreditCardForm paymentMethod, Single<BraintreeSession> token) {
        return null;
    }

    /**
     * Wraps the nonce with both other constructor arguments null.
     */
    @Override
    public Single<PaymentMethodInfo> buildPaymentMethodData(ActionItem requester, String nonce) {
        return Single.just(new PaymentMethodInfo(nonce, null, null));
    }

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static CreditGuardPaymentMethod getInstance() {
        if (null == instance) {
            instance = new CreditGuardPaymentMethod();
        }
        return instance;
    }
}
