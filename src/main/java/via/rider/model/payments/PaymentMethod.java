/*
 * Contract that each payment provider implements. PaymentMethodFactory picks the implementation
 * from a PaymentProviderType. The asynchronous operations return RxJava Singles, so unsupported
 * calls can report failure as an error of the stream.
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

public interface PaymentMethod {

	/**
	 * In the implementations shown, card types map to CREDIT_CARD or VISIBLE_DATA, PAYPAL and SEPA
	 * map to NONCE, and unsupported types map to NONE.
	 */
	enum PaymentIdType {
		CREDIT_CARD,
		NONCE,
		VISIBLE_DATA,
		NONE
	}

	boolean isPaymentMethodStorable(@NonNull PaymentMethodType paymentMethodType);

	Single<PaymentMethodInfo> buildPaymentMethodData(ActionItem requester, String nonce);

	Single<String> handle3dsVerification(ActionItem requester, String threeDsToken, ThreeDsTracker threeDsLogger, Single<BraintreeSession> braintreeSession);

	Single<String> requestPaymentNonce(ActionItem requester, PaymentAuthorization authorization, PaymentMethodType paymentMethod, Single<BraintreeSession> braintreeSession);

	Single<CreditCardDetails> getEncryptedCreditCard(ActionItem requester, CreditCardForm paymentMethod, Single<BraintreeSession> token);

	Single<Boolean> canAddPaymentMethod(ActionItem requester, PaymentMethodType paymentMethodType, Single<BraintreeSession> braintreeSession);

	/**
	 * Gives a provider-specific string for the chosen method, such as bank details as JSON or the
	 * result of a card deal request. Implementations fail with PaymentMethodNotSupportedException
	 * for types they do not handle.
	 */
	Single<String> getPaymentStringForPaymentMethod(ActionItem requester, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, BankAccountDetails bankAccountDetails, Single<BraintreeSession> braintreeSession);

	PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod);

	PaymentProviderType getProviderType();

}
