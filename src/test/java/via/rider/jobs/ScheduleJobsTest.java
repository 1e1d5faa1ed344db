package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.PublicTransportTimetableActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.controllers.ProposalController;
import via.rider.journey.planner.transit.PublicTransportRide;
import via.rider.testing.StandInBackendRule;

/**
 * A signed-in rider's scheduled rides from the map: a ride booked ahead for a time the rider picks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /** The screen of the given class the activity started, waiting for it with a deadline. */
    static Intent started(Activity activity, Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        MapBookingJobsTest.waitFor(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * B9: the proposal sheet's scheduler button loads the trip's timeslots from the server and
     * opens the schedule picker; the time set there asks the server for the trip's scheduled
     * proposals, which the sheet shows.
     */
    @Test
    public void theSchedulerButtonOpensThePickerAndTheTimeSetThereGetsScheduledProposals() throws Exception {
        MapActivity map = ProposalJobsTest.mapWithProposals();
        map.findViewById(R.id.rlShowSchedulerBtn).performClick();
        Intent pickerIntent = started(map, SchedulePickerActivity.class);

        ActivityController<SchedulePickerActivity> picker = Robolectric.buildActivity(SchedulePickerActivity.class, pickerIntent).setup();
        DatePicker date = picker.get().findViewById(R.id.schedule_date);
        TimePicker time = picker.get().findViewById(R.id.schedule_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        time.setHour(9);
        time.setMinute(30);
        picker.get().findViewById(R.id.schedule_set_button).performClick();
        shadowOf(map).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        // the on-demand proposal stays picked until the scheduled ones are in
        MapBookingJobsTest.waitFor(() -> map.getRideFlowFragment().getSelectedProposal() != null
                && "scheduled_rides".equals(map.getRideFlowFragment().getSelectedProposal().getProposal().getProposalType()));

        Calendar pickup = new GregorianCalendar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 9, 30);
        assertNotNull(map.getRideFlowFragment().getRideSchedule());
        assertEquals(pickup.getTime(), map.getRideFlowFragment().getRideSchedule().getSelectedTime());
        List<View> rows = MapBookingJobsTest.rows(map.findViewById(R.id.rvNewProposals));
        assertEquals(2, rows.size());
        assertEquals("€6.25", ProposalJobsTest.text(rows.get(0), R.id.tvPrice));
    }

    /**
     * B6: setting the dropoff on a public transport stop opens the stop's timetable, which lists
     * the server's next departures from it; the departure picked, its arrival and the walk to the
     * stop go back to the map as the timing of the ride proposed to the stop.
     */
    @Test
    public void aDropoffOnAStopOpensItsTimetableAndThePickedDepartureGoesBackToTheMap() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        map.findViewById(R.id.pick_up_button).performClick();
        MapBookingJobsTest.idle(2);
        map.getGoogleMapController().getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.7574, 4.8330)));
        MapBookingJobsTest.idle(2);
        map.findViewById(R.id.drop_off_button).performClick();
        Intent timetableIntent = started(map, PublicTransportTimetableActivity.class);

        ActivityController<PublicTransportTimetableActivity> timetable =
                Robolectric.buildActivity(PublicTransportTimetableActivity.class, timetableIntent).setup();
        LinearLayout departures = timetable.get().findViewById(R.id.timetable_departures);
        long asked = System.currentTimeMillis() / 1000;
        MapBookingJobsTest.waitFor(() -> departures.getChildCount() > 0);
        long answered = System.currentTimeMillis() / 1000;
        assertEquals("Bellecour station", ((TextView) timetable.get().findViewById(R.id.plain_screen_text)).getText().toString());
        // a train every 10 minutes: the next hour's six
        assertEquals(6, departures.getChildCount());
        departures.getChildAt(1).performClick();

        Intent result = shadowOf(timetable.get()).getResultIntent();
        // the second departure: 10 minutes after the first one past the time the server was asked
        long picked = result.getLongExtra("public_transport_ride_timestamp", -1L);
        assertTrue(picked == (asked / 600 + 2) * 600_000L || picked == (answered / 600 + 2) * 600_000L);
        shadowOf(map).receiveResult(timetableIntent, Activity.RESULT_OK, result);
        MapBookingJobsTest.idle(1);

        // with the ride to the stop proposed, the map's proposal timing: the train leaves at the
        // departure picked and, the map's destination being the stop itself, arrives there at
        // once; the rider walks the 89 m from Bellecour to the stop at 1.4 m/s, so sets off 64 s
        // before the departure
        Object proposals = field(map, MapActivity.class, "proposalController");
        MapBookingJobsTest.waitFor(() -> (long) field(proposals, ProposalController.class, "walkingStartTime") != 0L);
        assertEquals(picked - 64_000L, field(proposals, ProposalController.class, "walkingStartTime"));
        Object timing = field(proposals, ProposalController.class, "publicTransportTiming");
        assertEquals(true, field(timing, PublicTransportRide.Timing.class, "scheduled"));
        assertEquals(picked, field(timing, PublicTransportRide.Timing.class, "departureTimestamp"));
        assertEquals(picked, field(timing, PublicTransportRide.Timing.class, "arrivalTimestamp"));
    }

    /** The value of the given class's private field on this object. */
    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
