package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.HistoryActivity;
import via.rider.activities.MapActivity;
import via.rider.config.RideStatusHolder;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.testing.StandInBackendRule;

/**
 * The ride history from the side menu: after two rides the rider finds both, newest first, and
 * opens a ride's details.
 */
@RunWith(RobolectricTestRunner.class)
public class RideHistoryJobTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** Books a ride and lets the map's heartbeat follow it until it has ended. */
    private static long ride() throws Exception {
        // Taken before booking so that the status and heartbeat checks count only what follows
        // this booking, not the previous ride's state.
        long bookedAt = System.currentTimeMillis();
        long rideId = MapRideJobsTest.book().getRideDetails().getRideId();
        MapRideJobsTest.idleUntil(() -> MapRideJobsTest.statusSince(bookedAt) == PendingRideStatus.BOARDED, 1000);
        // Waiting for BOARDED first means the null status here is the ride having ended, not the
        // state before booking. A heartbeat newer than the booking shows the map has polled since.
        MapRideJobsTest.idleUntil(() -> RideStatusHolder.getInstance().getLastHeartbeatTime() > bookedAt
                && MapRideJobsTest.statusSince(bookedAt) == null, 1000);
        MapRideJobsTest.dismissDialogs();
        return rideId;
    }

    @Test
    public void afterTwoRidesTheHistoryListsBothAndOpensARidesDetails() throws Exception {
        ActivityController<MapActivity> map = MapRideJobsTest.signedInMap();
        // Only the first ride's id is kept, because the expected plate is derived from it.
        long first = ride();
        ride();

        MapMenuJobsTest.tapMenuItem(map.get(), "History");
        Intent opened = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened).setup().get();
        ViewGroup rides = history.findViewById(R.id.llRides);
        MapRideJobsTest.idleUntil(() -> rides.getChildCount() == 2, 100);
        // Both rows share route and fare, so only their endings are checked. Order is proven by
        // the row at index 1 opening the first ride.
        for (int i = 0; i < 2; i++) {
            assertEquals(true, ((TextView) rides.getChildAt(i)).getText().toString()
                    .endsWith("Place Bellecour, 69002 Lyon → Place Charles Béraudier, 69003 Lyon · €6.25"));
        }

        // the older ride, below the newer one, with the driver and the van that took it
        rides.getChildAt(1).performClick();
        // The plate is the ride id plus 500, so ride id 3 expects AB-503-CD.
        assertNotNull(BookingPaymentJobsTest.awaitPastOthers("From Place Bellecour, 69002 Lyon to Place Charles Béraudier, 69003 Lyon"
                + "\nCost: €6.25\nDriver: Sam\nVehicle: Mercedes Vito, AB-" + (500 + first) + "-CD"));
    }
}
