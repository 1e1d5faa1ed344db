package via.rider.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.testing.StandInBackendRule;

/**
 * A signed-in rider's proposals on the map: asked for once the pickup and the dropoff are set,
 * shown in the proposal sheet, and booked from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * The map with the pickup set where the rider is (Place Bellecour) and the dropoff set by moving
     * the map to Part-Dieu and tapping "set dropoff"; returns once the proposal sheet lists rows.
     */
    static MapActivity mapWithProposals() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        map.findViewById(R.id.pick_up_button).performClick();
        MapBookingJobsTest.idle(2);
        map.getGoogleMapController().getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.7606, 4.8596)));
        MapBookingJobsTest.idle(2);
        map.findViewById(R.id.drop_off_button).performClick();
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return map;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** B5, B7: setting the dropoff asks the server for proposals and the sheet lists them. */
    @Test
    public void settingTheDropoffShowsTheProposalsForTheTrip() throws Exception {
        MapActivity map = mapWithProposals();

        assertEquals(View.VISIBLE, map.findViewById(R.id.describe_proposal_layout).getVisibility());
        List<View> rows = MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals));
        assertEquals(2, rows.size());
        // 2.2 km from Bellecour to Part-Dieu: the shared ride costs the base fare plus the distance,
        // the private one half again and comes sooner
        assertEquals("Shared", text(rows.get(0), R.id.tvProposalType));
        assertEquals("5 min", text(rows.get(0), R.id.tvEtaTime));
        assertEquals("€6.25", text(rows.get(0), R.id.tvPrice));
        assertEquals("Private", text(rows.get(1), R.id.tvProposalType));
        assertEquals("3 min", text(rows.get(1), R.id.tvEtaTime));
        assertEquals("€9.38", text(rows.get(1), R.id.tvPrice));
    }
}
