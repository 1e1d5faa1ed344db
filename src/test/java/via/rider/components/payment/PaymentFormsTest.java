/*
 * Tests CreditCardForm validation with one good card and one variant for each failing rule. Then
 * it builds an AvailablePaymentMethodsView with a card and a voucher method and switches between
 * them through its radio group. The listener given to setPaymentMethods records each activation
 * change, so the test can check the order of switches and which form shows.
 */
package via.rider.components.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tcl.lyon.R;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.input.card.ExpiryDateInput;

/**
 * The payment method editor's forms: when a card counts as valid, and what choosing a method does.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormsTest {

    private static CreditCardForm card(String number, ExpiryDateInput expiry, String cvv) {
        // These checks use only the number, expiry and cvv; the other three arguments are null.
        return new CreditCardForm(number, expiry, cvv, null, null, null);
    }

    @Test
    public void aCardIsValidOnlyWithALuhnNumberAnExpiryNotOverAndAThreeOrFourDigitCvv() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 month the expiry takes.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        ExpiryDateInput thisMonth = new ExpiryDateInput(month, year);
        // An expiry in the current month still counts as valid. The Luhn sum of this number is 30:
        // the doubled 4 gives 8, the seven other doubled 1s give 14, and the eight undoubled 1s
        // give 8.
        assertTrue(card("4111 1111 1111 1111", thisMonth, "123").isValid());
        // The digits lose the spaces, and the last four are taken from the digits.
        assertEquals("4111111111111111", card("4111 1111 1111 1111", thisMonth, "123").getCardNumber().getDigits());
        assertEquals("1111", card("4111 1111 1111 1111", thisMonth, "123").getCardNumber().getLastFourDigits());

        // Changing the last digit to 2 raises the sum to 31, which is not a multiple of 10.
        assertFalse("fails the Luhn check", card("4111 1111 1111 1112", thisMonth, "123").isValid());
        assertFalse("expired last year", card("4111111111111111", new ExpiryDateInput(month, year - 1), "123").isValid());
        // Month 13 fails even though its year lies in the future.
        assertFalse("no month 13", card("4111111111111111", new ExpiryDateInput(13, year + 1), "123").isValid());
        assertFalse("cvv too short", card("4111111111111111", thisMonth, "12").isValid());
        assertFalse("no expiry", card("4111111111111111", null, "123").isValid());
    }

    @Test
    public void choosingAMethodShowsItsFormAndTellsTheListenerWhichIsActive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvailablePaymentMethodsView view = new AvailablePaymentMethodsView(activity);
        PaymentMethod card = new PaymentMethod(PaymentMethodType.CREDIT_CARD, null, null, null, false, null, false, null, false);
        PaymentMethod voucher = new PaymentMethod(PaymentMethodType.VOUCHER, "City voucher", "https://example.test/buy", "Buy a voucher", false, null, false, null, false);
        List<String> events = new ArrayList<>();
        view.setPaymentMethods(Arrays.asList(card, voucher),
                (method, active) -> events.add(method.getPaymentMethodType() + "=" + active), "Ann Rider");
        assertNull("a bank form only for SEPA", view.getBankInfoInputView());

        RadioGroup methods = view.findViewById(R.id.rgPaymentMethods);
        // RadioGroup.check takes a view id. The assertions show that id 1 selects the voucher, the
        // second listed method, and id 0 the card.
        methods.check(1);
        assertEquals(View.VISIBLE, view.getVoucherView().getVisibility());
        assertEquals(View.GONE, view.getCreditCardView().getVisibility());
        assertEquals("Buy a voucher", view.getVoucherView().getPaymentMethodInfo().getPurchaseLinkText());
        // The voucher form is invalid while its code is empty.
        assertFalse("no code typed yet", view.isFormValid());

        methods.check(0);
        assertEquals(View.VISIBLE, view.getCreditCardView().getVisibility());
        // setPaymentMethods itself records nothing. Switching back reports the voucher's
        // deactivation before the card's activation.
        assertEquals(Arrays.asList("VOUCHER=true", "VOUCHER=false", "CREDIT_CARD=true"), events);
    }
}
