package via.rider.model.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Opal Connect takes no cards: only its own method type can be added, and card work fails as not
 * supported.
 */
public class OpalConnectPaymentMethodTest {

    private final OpalConnectPaymentMethod opal = OpalConnectPaymentMethod.getInstance();

    @Test
    public void onlyItsOwnTypeCanBeAddedAndCardsAreNotSupported() {
        assertFalse(opal.canAddPaymentMethod(null, PaymentMethodType.CREDIT_CARD, null).blockingGet());
        assertFalse(opal.isPaymentMethodStorable(PaymentMethodType.OPAL_CONNECT));
        assertEquals(PaymentMethod.PaymentIdType.NONE, opal.getPaymentIdType(PaymentMethodType.CREDIT_CARD));
        try {
            opal.getEncryptedCreditCard(null, null, null).blockingGet();
            throw new AssertionError("a card was encrypted");
        } catch (RuntimeException e) {
            // blockingGet wraps the checked exception the Single failed with
            assertTrue(String.valueOf(e), e.getCause() instanceof PaymentMethodNotSupportedException);
        }
    }
}
