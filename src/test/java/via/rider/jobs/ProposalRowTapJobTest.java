package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tcl.lyon.R;
import via.rider.activities.CurrentRide;
import via.rider.activities.MapActivity;
import via.rider.config.RideStatusHolder;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.testing.StandInBackendRule;

/** From the proposal list: the first tap on a row picks its proposal, the second books it. */
@RunWith(RobolectricTestRunner.class)
public class ProposalRowTapJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * The private ride's row (second in the sheet): a first tap picks it and books nothing, a second
     * tap books it, and the server's heartbeat follows the ride at the private ride's price.
     */
    @Test
    public void aSecondTapOnARowBooksItsProposal() throws Exception {
        MapActivity map = ProposalJobsTest.mapWithProposals();
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        // the sheet lays out 0 px high under Robolectric: the list is given room for its rows
        list.getLayoutParams().height = 800;
        list.requestLayout();
        MapBookingJobsTest.idle(1);
        long tappedAt = System.currentTimeMillis();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MapBookingJobsTest.idle(2);
        assertEquals("Private", map.getRideFlowFragment().getSelectedProposal().getRideCategoryLabel());
        assertFalse(CurrentRide.getRideId().isPresent());
        assertEquals(View.VISIBLE, map.findViewById(R.id.describe_proposal_layout).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog booked = BookingPaymentJobsTest.awaitPastOthers("Your ride is booked");
        assertNotNull(booked);
        booked.findViewById(R.id.dialog_positive).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.accepted_proposal_layout).getVisibility());
        long rideId = CurrentRide.getRideId().orElse(0L);
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(tappedAt) == PendingRideStatus.ACCEPTED
                || MapRideJobsTest.statusSince(tappedAt) == PendingRideStatus.BOARDED, 1000);
        HeartbeatResponse heartbeat = RideStatusHolder.getInstance().getHeartbeat();
        assertEquals(Long.valueOf(rideId), heartbeat.getCurrentRideDetails().getRideId());
        assertEquals("€9.38", heartbeat.getCurrentRideDetails().getRideInfo().getRideCostAsString());
    }
}
