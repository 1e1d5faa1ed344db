package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DeviceUtil;

/**
 * The payment provider's own steps around a booking and a new card: the 3-D Secure check the city
 * asks for, and the card encryption of the Adyen provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurePaymentJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The analytics events of that name logged since the given count of events. */
    private static List<MParticle.Event> loggedSince(int count, String name) {
        List<MParticle.Event> events = MParticle.getInstance().getLoggedEvents();
        List<MParticle.Event> named = new ArrayList<>();
        for (MParticle.Event event : events.subList(count, events.size())) {
            if (name.equals(event.name)) {
                named.add(event);
            }
        }
        return named;
    }

    /** The map with proposals, once the map's refreshed account makes the stored card the rider's method at provider. */
    private static MapActivity mapWithCardAt(PaymentProviderType provider) throws Exception {
        MapActivity map = ProposalJobsTest.mapWithProposals();
        MapBookingJobsTest.waitFor(() -> DeviceUtil.getPaymentMethodDetails() != null
                && DeviceUtil.getPaymentMethodDetails().getPaymentProviderType() == provider);
        return map;
    }

    /**
     * D3: in a city whose Braintree payments go through 3-D Secure, a card booking first runs the
     * provider's 3-D Secure check for the fare; the provider never confirms it here, so the rider is
     * told and nothing is booked.
     */
    @Test
    public void aBookingWhose3dSecureCheckIsNotConfirmedIsNotSent() throws Exception {
        backend.getServer().configurePaymentProvider("BRAINTREE", true)
                .storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "1111");
        int before = MParticle.getInstance().getLoggedEvents().size();
        MapActivity map = mapWithCardAt(PaymentProviderType.BRAINTREE);

        BookingPaymentJobsTest.tapConfirm(map);
        Dialog refused = BookingPaymentJobsTest.awaitPastOthers(map.getString(R.string.gpay_error_booking_generate_nonce));
        assertNotNull(refused);
        MapBookingJobsTest.idle(3);
        assertFalse(BookingPaymentJobsTest.shown("Your ride is booked"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.describe_proposal_layout).getVisibility());
        // the check ran for the booking at Braintree and ended unconfirmed
        List<MParticle.Event> requests = loggedSince(before, "security_3ds_request");
        assertEquals(1, requests.size());
        assertEquals("BRAINTREE", requests.get(0).attributes.get("provider_name"));
        List<MParticle.Event> responses = loggedSince(before, "security_3ds_response");
        assertEquals(1, responses.size());
        assertEquals("fail", responses.get(0).attributes.get("result"));
    }

    /**
     * D1, D3: in a city whose cards go through Adyen, the card the rider types in the payment
     * method editor is encrypted with the key of the provider's session and the server keeps the
     * card it reads from it.
     */
    @Test
    public void aCardAddedAtAdyenIsEncryptedForTheServerThatKeepsIt() throws Exception {
        backend.getServer().configurePaymentProvider("ADYEN", false);
        ActivityController<MapActivity> map = PaymentsJobsTest.signedInMap();
        ActivityController<EditCreditCardActivity> cards = PaymentsJobsTest.openCards(map);
        ActivityController<EditPaymentMethodsActivity> screen = PaymentsJobsTest.openEditor(cards, cards.get().findViewById(R.id.btnAddPaymentMethod));
        ((RadioGroup) screen.get().findViewById(R.id.rgPaymentMethods)).check(0);
        PaymentsJobsTest.typeCard(screen.get(), "5555 5555 5555 4444", "12/39", "123");
        screen.get().findViewById(R.id.btnSaveBilling).performClick();
        PaymentsJobsTest.waitFor(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        shadowOf(cards.get()).receiveResult(screen.get().getIntent(), Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        PaymentsJobsTest.waitFor(() -> DeviceUtil.getPaymentMethodDetails() != null);
        PaymentMethodDetails card = DeviceUtil.getPaymentMethodDetails();
        assertEquals(PaymentProviderType.ADYEN, card.getPaymentProviderType());
        // the app sends only the last four digits in the clear: the card's brand is what the server read
        assertEquals("4444", card.getCreditCardDetails().getViewableCardDetails().getLastFourDigits());
        assertEquals("Mastercard", card.getCreditCardDetails().getViewableCardDetails().getCardType());
    }

    /**
     * D3: a CreditGuard card needs no provider step on a booking, not even where the city asks for
     * 3-D Secure: the booking goes without a nonce and the ride is booked.
     */
    @Test
    public void aCreditGuardCardBooksWithout3dSecure() throws Exception {
        backend.getServer().configurePaymentProvider("CREDIT_GUARD", true)
                .storeCard(StandInBackend.KNOWN_RIDER_EMAIL, "1111");
        int before = MParticle.getInstance().getLoggedEvents().size();
        MapActivity map = mapWithCardAt(PaymentProviderType.CREDIT_GUARD);

        BookingPaymentJobsTest.tapConfirm(map);
        assertNotNull(BookingPaymentJobsTest.awaitPastOthers("Your ride is booked"));
        assertTrue(loggedSince(before, "security_3ds_request").isEmpty());
    }
}
