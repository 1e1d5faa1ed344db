package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mparticle.MParticle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tcl.lyon.R;
import via.rider.activities.CurrentRide;
import via.rider.activities.MapActivity;
import via.rider.config.RideStatusHolder;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.response.HeartbeatResponse;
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
        MapBookingJobsTest.setTrip(map, new LatLng(45.7606, 4.8596));
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return map;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Setting the dropoff asks the server for proposals and the sheet lists them. */
    @Test
    public void settingTheDropoffShowsTheProposalsForTheTrip() throws Exception {
        MapActivity map = mapWithProposals();

        assertEquals(View.VISIBLE, map.findViewById(R.id.describe_proposal_layout).getVisibility());
        List<View> rows = MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals));
        assertEquals(3, rows.size());
        // 2.2 km from Bellecour to Part-Dieu: the shared ride costs the base fare plus the distance,
        // the private one half again and comes sooner
        assertEquals("Shared", text(rows.get(0), R.id.tvProposalType));
        assertEquals("5 min", text(rows.get(0), R.id.tvEtaTime));
        assertEquals("€6.25", text(rows.get(0), R.id.tvPrice));
        assertEquals("Private", text(rows.get(1), R.id.tvProposalType));
        assertEquals("3 min", text(rows.get(1), R.id.tvEtaTime));
        assertEquals("€9.38", text(rows.get(1), R.id.tvPrice));
    }

    /**
     * The sheet's confirm button books the picked proposal: the server's message says the ride
     * is booked, the map shows the booked ride, and the heartbeat follows it until a driver takes it.
     */
    @Test
    public void confirmingThePickedProposalBooksTheRide() throws Exception {
        MapActivity map = mapWithProposals();
        // the shared ride, first in the sheet, is the one picked
        long confirmedAt = System.currentTimeMillis();
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();

        Dialog booked = BookingPaymentJobsTest.awaitPastOthers("Your ride is booked");
        booked.findViewById(R.id.dialog_positive).performClick();
        // the booking's analytics event reports the ride's price
        List<MParticle.Event> events = MParticle.getInstance().getLoggedEvents();
        assertEquals("6.25", events.stream().filter(e -> e.name.equals("BookRide")).reduce((a, b) -> b).get().attributes.get("ride_cost"));
        assertEquals(View.GONE, map.findViewById(R.id.describe_proposal_layout).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.accepted_proposal_layout).getVisibility());
        long rideId = CurrentRide.getRideId().orElse(0L);
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(confirmedAt) == PendingRideStatus.ACCEPTED
                || MapRideJobsTest.statusSince(confirmedAt) == PendingRideStatus.BOARDED, 1000);
        HeartbeatResponse heartbeat = RideStatusHolder.getInstance().getHeartbeat();
        assertEquals(Long.valueOf(rideId), heartbeat.getCurrentRideDetails().getRideId());
        assertEquals(RideSupplier.VIA, heartbeat.getRideSupplier());
        assertEquals("€6.25", heartbeat.getCurrentRideDetails().getRideInfo().getRideCostAsString());
        // the heartbeats that follow the ride leave its pickup on the map
        for (int i = 0; i < 3; i++) {
            MapBookingJobsTest.idle(5);
            Marker pickup = map.getMapController().getPickupMarker();
            assertTrue(pickup != null && map.getGoogleMapController().getMap().getMarkers().contains(pickup));
        }
    }

    /**
     * Back on the proposal sheet drops the proposals and gives the map back for another trip, from
     * the same pickup.
     */
    @Test
    public void backOnTheProposalSheetDropsTheProposals() throws Exception {
        MapActivity map = mapWithProposals();
        View sheet = map.findViewById(R.id.describe_proposal_layout);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        map.onBackPressed();
        MapBookingJobsTest.idle(1);
        assertEquals(View.GONE, sheet.getVisibility());
        assertNull(map.getRideFlowFragment().getSelectedProposal());

        MapBookingJobsTest.setTrip(map, new LatLng(45.7650, 4.8280));
        MapBookingJobsTest.waitFor(() -> sheet.getVisibility() == View.VISIBLE && MapBookingJobsTest.rows(sheet.findViewById(R.id.rvNewProposals)).size() > 0);
        assertEquals("Place Bellecour", map.getAddressController().getPickupAddress().split(",")[0]);
    }

    @Test
    public void aDropoffOutsideTheServiceAreaShowsTheRefusalInThePlaceOfProposals() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        MapBookingJobsTest.setTrip(map, new LatLng(45.82, 4.8320));

        View sheet = map.findViewById(R.id.describe_proposal_layout);
        MapBookingJobsTest.waitFor(() -> sheet.findViewById(R.id.llProposalErrorContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("We don't go there yet", text(sheet, R.id.tvProposalError));
        assertEquals(map.getString(R.string.try_again), text(sheet, R.id.setScheduleButton));
        assertEquals(View.GONE, sheet.findViewById(R.id.coordinatorLayout).getVisibility());
    }
}
