package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static via.rider.jobs.MapRideJobsTest.book;
import static via.rider.jobs.MapRideJobsTest.dismissDialogs;
import static via.rider.jobs.MapRideJobsTest.idleUntil;
import static via.rider.jobs.MapRideJobsTest.signedInMap;
import static via.rider.jobs.MapRideJobsTest.statusSince;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.components.passengers.PassengerChangeSheet;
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
        // while the rating is being sent, changing the stars doesn't let it be sent twice
        ((RatingBar) content.getChildAt(1)).setRating(4f);
        assertFalse(content.getChildAt(content.getChildCount() - 1).isEnabled());

        // the rating is sent, then the tip picked (the rider's card needs no payment nonce)
        idleUntil(() -> !rating.isShowing() && backend.getServer().tipGivenFor(rideId) != null, 100);
        int cents = backend.getServer().tipGivenFor(rideId);
        assertEquals(tip.getText().toString(), String.format(Locale.US, "€%d.%02d", cents / 100, cents % 100));
    }

    /** The first view of this type in the tree under root, else null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void onTheProposalSheetTheRiderAddsAChildAndTheNextProposalsAreForTwoPassengers() throws Exception {
        MapActivity map = ProposalJobsTest.mapWithProposals();
        TextView passengers = map.findViewById(R.id.tvRideOptionsPassengers);
        assertEquals(View.VISIBLE, map.findViewById(R.id.llRideOptionsPassengers).getVisibility());
        assertEquals("1 passenger", passengers.getText().toString());
        String onePassenger = ProposalJobsTest.text(MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals)).get(0), R.id.tvPrice);

        // the passengers row opens the city's passenger types, counted as the server gives them
        map.findViewById(R.id.llRideOptionsPassengers).performClick();
        View root = map.getWindow().getDecorView();
        MapBookingJobsTest.waitFor(() -> find(root, PassengerChangeSheet.class) != null
                && ((ViewGroup) find(root, PassengerChangeSheet.class).getChildAt(0)).getChildCount() == 3);
        PassengerChangeSheet sheet = find(root, PassengerChangeSheet.class);
        ViewGroup children = (ViewGroup) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1);
        assertEquals("Children: 0", ((TextView) children.getChildAt(0)).getText().toString());
        children.getChildAt(2).performClick();
        assertEquals("Children: 1", ((TextView) children.getChildAt(0)).getText().toString());
        sheet.getChildAt(1).performClick();
        assertEquals("2 passengers", passengers.getText().toString());

        // the trip's proposals are asked for again, with the passengers by type: the fare adds the child
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && !onePassenger.equals(ProposalJobsTest.text(MapBookingJobsTest.rows(list).get(0), R.id.tvPrice)));
        assertEquals("€6.25", onePassenger);
        assertEquals("€8.25", ProposalJobsTest.text(MapBookingJobsTest.rows(list).get(0), R.id.tvPrice));
        assertEquals("2 passengers", passengers.getText().toString());
    }
}
