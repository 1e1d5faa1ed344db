package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.testing.StandInBackendRule;

/**
 * A promo code from the side menu while the map shows proposals: the server refuses a code it
 * doesn't know with its message, and a code it accepts shows its message on the map and takes its
 * share off the fares the map asks for again.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    private static void apply(PromoCodesActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.etPromoCode)).setText(code);
        screen.findViewById(R.id.btnApplyPromoCode).performClick();
    }

    @Test
    public void aWrongCodeIsRefusedAndAnAcceptedOneTakesItsShareOffTheFareAskedAgain() throws Exception {
        MapActivity map = ProposalJobsTest.mapWithProposals();
        assertEquals("€6.25", ProposalJobsTest.text(MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals)).get(0), R.id.tvPrice));
        MapMenuJobsTest.tapMenuItem(map, "Promo codes");
        ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(PromoCodesActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(7, opened.requestCode);
        ActivityController<PromoCodesActivity> promo = Robolectric.buildActivity(PromoCodesActivity.class, opened.intent).setup();

        apply(promo.get(), "AUTUMN5");
        Dialog refused = BookingPaymentJobsTest.awaitPastOthers("The promo code AUTUMN5 is not valid");
        assertNotNull(refused);
        refused.findViewById(R.id.dialog_positive).performClick();
        assertFalse(promo.get().isFinishing());

        apply(promo.get(), "LYON20");
        Dialog accepted = BookingPaymentJobsTest.awaitPastOthers("20% off your rides with the code LYON20");
        assertNotNull(accepted);
        accepted.findViewById(R.id.dialog_positive).performClick();
        assertTrue(promo.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(promo.get()).getResultCode());

        // the map shows the code's message and asks for the fare again: 20 % off the shared ride's €6.25
        shadowOf(map).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(promo.get()).getResultIntent());
        assertEquals("20% off your rides with the code LYON20", ShadowToast.getTextOfLatestToast());
        MapBookingJobsTest.waitFor(() -> "€5.00".equals(ProposalJobsTest.text(
                MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals)).get(0), R.id.tvPrice)));
    }
}
