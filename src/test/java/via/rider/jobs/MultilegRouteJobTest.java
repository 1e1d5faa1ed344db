package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.testing.StandInBackendRule;

/** A trip combined with public transport: its proposal's legs, and closing them from the route screen. */
@RunWith(RobolectricTestRunner.class)
public class MultilegRouteJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * From Bellecour to near Confluence the city offers a ride to Bellecour station and the train to
     * Perrache: confirming that proposal shows its legs, and the route's button returns to the map
     * with the proposals closed.
     */
    @Test
    public void aMultilegProposalShowsItsLegsAndItsButtonClosesTheProposals() throws Exception {
        // This is set before the trip, so the proposals fetched for that trip include the multileg
        // one.
        backend.getServer().configureMultilegRoutes(true);
        MapActivity map = MapBookingJobsTest.openMap().get();
        MapBookingJobsTest.setTrip(map, new LatLng(45.7441, 4.8203));
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        // The multileg proposal is the fourth one, at adapter position 3, as the assertion on
        // "Ride + train" below confirms.
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // The list is made taller so the fourth row gets laid out, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.getLayoutParams().height = 1200;
        list.requestLayout();
        MapBookingJobsTest.idle(1);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        MapBookingJobsTest.idle(2);
        assertEquals("Ride + train", map.getRideFlowFragment().getSelectedProposal().getRideCategoryLabel());
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        MapBookingJobsTest.idle(1);

        // Robolectric records the started activity instead of launching it, so the test builds the
        // route screen from the captured intent.
        ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MultilegRouteActivity.class.getName(), opened.intent.getComponent().getClassName());
        ActivityController<MultilegRouteActivity> route = Robolectric.buildActivity(MultilegRouteActivity.class, opened.intent).setup();
        LinearLayout legs = route.get().findViewById(R.id.multileg_legs);
        // The legs are the ride, the train, and the final walk.
        MapBookingJobsTest.waitFor(() -> legs.getChildCount() == 3);
        assertEquals("Ride to Bellecour station\n1 min", ((TextView) legs.getChildAt(0)).getText().toString());
        assertEquals("Train from Bellecour station to Perrache station\n2 min", ((TextView) legs.getChildAt(1)).getText().toString());
        assertTrue(((TextView) legs.getChildAt(2)).getText().toString().startsWith("Walk to "));

        route.get().findViewById(R.id.multileg_call_to_action).performClick();
        // The route screen's result code and intent are handed to the map by hand, since
        // separately built activities do not pass results to each other.
        shadowOf(map).receiveResult(opened.intent, shadowOf(route.get()).getResultCode(), shadowOf(route.get()).getResultIntent());
        MapBookingJobsTest.idle(1);
        assertEquals(View.GONE, map.findViewById(R.id.describe_proposal_layout).getVisibility());
        assertNull(map.getRideFlowFragment().getSelectedProposal());
    }
}
