/*
 * Implements PaymentMethod for the OPAL_CONNECT provider. The only positive answer it gives is
 * whether OPAL_CONNECT may be added, subject to DeviceUtil's block check. The string, encryption,
 * 3DS and nonce operations each return an error Single with PaymentMethodNotSupportedException, so
 * callers see the refusal through the normal Rx error path rather than a thrown exception.
 * buildPaymentMethodData only wraps a nonce obtained elsewhere.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import via.rider.activities.ActionItem;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.card.CreditCardDetails;
import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DeviceUtil;

public class OpalConnectPaymentMethod implements PaymentMethod {

	private static OpalConnectPaymentMethod mInstance;
	private ViaLogger logger = ViaLogger.getLogger(OpalConnectPaymentMethod.class);

	/**
	 * Every type fails here, OPAL_CONNECT included.
	 */
	@Override
    public Single<String> getPaymentStringForPaymentMethod(ActionItem requester, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, BankAccountDetails bankAccountDetails, Single<BraintreeSession> braintreeSession) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethod));
		return Single.error(new PaymentMethodNotSupportedException());
	}

	@Override
	public Single<CreditCardDetails> getEncryptedCreditCard(ActionItem requester, CreditCardForm paymentMethod, Single<BraintreeSession> token) {
		logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
		return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<PaymentMethodInfo> buildPaymentMethodData(ActionItem requester, String nonce) {
        return Single.just(new PaymentMethodInfo(nonce, null, null));
    }

	/**
	 * No payment type maps to an id type for this provider.
	 */
	@Override
	public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
		return PaymentIdType.NONE;
	}

	/**
	 * Always fails, whatever token is passed, and leaves the tracker untouched.
	 */
	@Override
	public Single<String> handle3dsVerification(final ActionItem requester, final String threeDsToken, final ThreeDsTracker threeDsLogger, final Single<BraintreeSession> braintreeSession) {
		logger.error("Opal connect should NOT ask for 3ds verification");
		return Single.error(new PaymentMethodNotSupportedException());
	}

	/**
	 * Only OPAL_CONNECT can be allowed, and only if DeviceUtil does not report it blocked. Any
	 * other type gives false, and a null type throws NullPointerException from the switch.
	 */
	@Override
    public Single<Boolean> canAddPaymentMethod(ActionItem requester, PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
        logger.debug("canAddPaymentMethod start");

        switch (paymentMethodType) {
            case OPAL_CONNECT: {
                boolean blocked = DeviceUtil.isPaymentMethodBlocked(paymentMethodType);
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !blocked));
                return Single.just(!blocked);
            }
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(false);
        }
    }

	@Override
	public Single<String> requestPaymentNonce(final ActionItem requester, final PaymentAuthorization authorization, final PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession) {
		logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
		return Single.error(new PaymentMethodNotSupportedException());
	}

	@Override
	public PaymentProviderType getProviderType() {
		return PaymentProviderType.OPAL_CONNECT;
	}

	/**
	 * Never storable, whatever the type.
	 */
	@Override
	public boolean isPaymentMethodStorable(@NonNull final PaymentMethodType paymentMethodType) {
		return false;
	}

	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static OpalConnectPaymentMethod getInstance() {
		if (null == mInstance) {
			mInstance = new OpalConnectPaymentMethod();
		}
		return mInstance;
	}
}
