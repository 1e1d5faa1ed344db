package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.backend.StandInBackend;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DeviceUtil;

/**
 * What comes between the rider's tap on "confirm" and the booking: the price confirmation the
 * city's pricing scheme asks for, and the payment nonce the rider's payment method needs.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingPaymentJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Whether a dialog showing this message is up. */
    static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the dialog showing this message; the map's other dialogs (shown one at a time) are
     * closed as they come, as the rider would.
     */
    static Dialog awaitPastOthers(String message) throws Exception {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.dialog_message);
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                    return dialog;
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void tapConfirm(MapActivity map) {
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
    }

    /**
     * With a surcharge in the city's pricing scheme, the rider's booking first shows the
     * server's price popup; declining it books nothing and leaves the proposals up, confirming it
     * books the ride.
     */
    @Test
    public void aSurchargeIsConfirmedBeforeTheRideIsBooked() throws Exception {
        backend.getServer().configurePricingScheme(40, "post_book");
        MapActivity map = ProposalJobsTest.mapWithProposals();

        tapConfirm(map);
        Dialog price = LogoutJobTest.awaitDialog(map, "Fares are 40% higher right now");
        assertNotNull(price);
        price.findViewById(R.id.dialog_negative).performClick();
        MapBookingJobsTest.idle(3);
        assertFalse(shown("Your ride is booked"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.describe_proposal_layout).getVisibility());

        tapConfirm(map);
        price = LogoutJobTest.awaitDialog(map, "Fares are 40% higher right now");
        price.findViewById(R.id.dialog_positive).performClick();
        Dialog booked = awaitPastOthers("Your ride is booked");
        assertNotNull(booked);
    }

    /**
     * D3: a rider paying with Google Pay books with a nonce from the provider, which Google Pay
     * tokenizes for the fare's price and currency; the booking is then sent.
     */
    @Test
    public void aGooglePayBookingIsSentWithTheProvidersNonce() throws Exception {
        backend.getServer().storeGooglePay(StandInBackend.KNOWN_RIDER_EMAIL, "4242");
        MapActivity map = ProposalJobsTest.mapWithProposals();
        // the map's refreshed account makes Google Pay the rider's current method
        MapBookingJobsTest.waitFor(() -> DeviceUtil.getPaymentMethodDetails() != null
                && DeviceUtil.getPaymentMethodDetails().getPaymentMethod() == PaymentMethodType.GOOGLE_PAY);

        tapConfirm(map);
        assertNotNull(awaitPastOthers("Your ride is booked"));
    }
}
