package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static via.rider.jobs.MapRideJobsTest.book;
import static via.rider.jobs.MapRideJobsTest.dismissDialogs;
import static via.rider.jobs.MapRideJobsTest.idleUntil;
import static via.rider.jobs.MapRideJobsTest.signedInMap;
import static via.rider.jobs.MapRideJobsTest.statusSince;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import via.rider.dialog.BottomDialog;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.testing.StandInBackendRule;

/**
 * After the ride the rider tips the driver from the rating dialog; at booking the rider picks the
 * passengers by category.
 */
@RunWith(RobolectricTestRunner.class)
public class TipAndPassengersJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    @Test
    public void afterTheRideTheRiderPicksATipWithTheRatingAndTheServerRecordsIt() throws Exception {
        signedInMap();
        long bookedAt = System.currentTimeMillis();
        long rideId = book().getRideDetails().getRideId();
        idleUntil(() -> statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        dismissDialogs();
        // the ride ends: the rating dialog offers the server's tips for this ride
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog && ShadowDialog.getLatestDialog().isShowing(), 1000);
        Dialog rating = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) rating.findViewById(android.R.id.content)).getChildAt(0);
        ((RatingBar) content.getChildAt(1)).setRating(5f);
        RadioButton tip = (RadioButton) ((RadioGroup) content.getChildAt(2)).getChildAt(1);
        tip.performClick();
        content.getChildAt(content.getChildCount() - 1).performClick();

        // the rating is sent, then the tip picked (the rider's card needs no payment nonce)
        idleUntil(() -> !rating.isShowing() && backend.getServer().tipGivenFor(rideId) != null, 100);
        int cents = backend.getServer().tipGivenFor(rideId);
        assertEquals(tip.getText().toString(), String.format(Locale.US, "€%d.%02d", cents / 100, cents % 100));
    }
}
