package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tcl.lyon.R;
import via.rider.activities.MapActivity;
import via.rider.activities.PublicTransportTimetableActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.controllers.ProposalController;
import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.HeartbeatRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.APIManager;
import via.rider.journey.planner.transit.PublicTransportRide;
import via.rider.repository.CredentialsRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DateTimeHelper;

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
     * Sets the trip from the rider's place to the given dropoff, waits for its proposals and taps
     * the proposal sheet's scheduler button, which loads the trip's timeslots from the server and
     * shows them on the sheet.
     */
    private static ProposalPreschedulingView openScheduler(MapActivity map, LatLng dropoff) throws Exception {
        MapBookingJobsTest.setTrip(map, dropoff);
        RecyclerView list = map.findViewById(R.id.rvNewProposals);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        map.findViewById(R.id.rlShowSchedulerBtn).performClick();
        SuggestedProposalView sheet = map.findViewById(R.id.describe_proposal_layout);
        MapBookingJobsTest.waitFor(sheet::isSchedulerShowing);
        return sheet.getProposalPreschedulingView();
    }

    /** Taps the scheduler's day (0) or time (1) and returns the picker it opens. */
    private static NumberPicker openPicker(ProposalPreschedulingView scheduler, int dayOrTime) {
        ViewFlipper sections = (ViewFlipper) scheduler.getChildAt(1);
        ((ViewGroup) sections.getChildAt(0)).getChildAt(dayOrTime).performClick();
        return (NumberPicker) sections.getCurrentView();
    }

    /** Scrolls the picker to the given value (failing if it doesn't offer it) and taps the set button. */
    private static void pick(View set, NumberPicker picker, String value) {
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        assertTrue(value + " in " + Arrays.toString(picker.getDisplayedValues()), index >= 0);
        picker.setValue(index);
        set.performClick();
    }

    /**
     * Books the scheduled proposal the recurring validation gives, as soon as the map shows it (the
     * map's clock standing meanwhile, as with a backend that answers at once), sees the map back at
     * the pickup step with its ticket toggle, and its badge tell of the ride, and returns the
     * ride's row under Scheduled rides.
     */
    private static View bookTheScheduledProposal(MapActivity map) throws Exception {
        MapRideJobsTest.idleUntil(() -> map.getRideFlowFragment().getSelectedProposal() != null
                && "scheduled_rides_v1".equals(map.getRideFlowFragment().getSelectedProposal().getProposal().getProposalType()), 0);
        BookingPaymentJobsTest.tapConfirm(map);
        Dialog booked = BookingPaymentJobsTest.awaitPastOthers(map.getString(R.string.recurring_ride_booked));
        assertNotNull(booked);
        booked.findViewById(R.id.dialog_negative).performClick();
        // the proposals wait's map refresh comes half a second later on the main looper's clock, which idle(1) moves on
        MapBookingJobsTest.idle(1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ticketToggleBtn).getVisibility());
        // the map's menu badge tells of the ride booked ahead
        MapBookingJobsTest.waitFor(() -> map.findViewById(R.id.toolbarMenuBadge).getVisibility() == View.VISIBLE);
        return MapBookingJobsTest.rows(NextRidesJobsTest.openNextRides(map, 1).get().findViewById(R.id.rvPrescheduledRides)).get(0);
    }

    /**
     * The rider picks one of the server's timeslots on the proposal sheet's scheduler (the day
     * after tomorrow at 10:45 UTC, to Fourvière), gets the scheduled proposal its recurring
     * validation gives and books it: the server books the ride for that timeslot and it shows
     * under Scheduled rides. The same map then books a ride now.
     */
    @Test
    public void aRiderBooksAScheduledRideInOneOfTheServersTimeslotsAndSeesItUnderScheduledRides() throws Exception {
        ActivityController<MapActivity> mapScreen = MapBookingJobsTest.openMap();
        MapActivity map = mapScreen.get();
        ProposalPreschedulingView scheduler = openScheduler(map, new LatLng(45.7623, 4.8225));
        long opening = LocalDate.now(ZoneOffset.UTC).plusDays(2).atTime(10, 45).toEpochSecond(ZoneOffset.UTC);
        Date slot = new Date(opening * 1000L);
        pick(map.findViewById(R.id.setScheduleButton), openPicker(scheduler, 0), DateTimeHelper.formatSchedulerDate(slot));
        pick(map.findViewById(R.id.setScheduleButton), openPicker(scheduler, 1), DateTimeHelper.formatTime(slot));
        map.findViewById(R.id.setScheduleButton).performClick();
        View ride = bookTheScheduledProposal(map);
        // under the dropoff's own name: its street, with or without the town, as the dropoff bar last had it
        assertEquals("8 Place de Fourvière", ProposalJobsTest.text(ride, R.id.tvDropoffAddress).split(",")[0]);
        assertTrue(ProposalJobsTest.text(ride, R.id.tvPickupTime).endsWith(DateTimeHelper.formatTimestampRange(opening, opening + 900)));
        // back from Scheduled rides, the badge still tells of the ride booked ahead
        mapScreen.pause().resume();
        MapBookingJobsTest.idle(1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.toolbarMenuBadge).getVisibility());
        // the schedule went with that booking: the same map books a ride now next
        MapRideJobsTest.bookOnTheMap(map, new LatLng(45.7530, 4.8450));
    }

    /**
     * Where the city blocks rides now: setting the dropoff opens the schedule picker on the
     * server's first timeslot (today's, unless today's last one is within the hour); the rider
     * picks one (tomorrow at 15:30 UTC) and books the scheduled proposal its recurring validation
     * gave: the server holds the ride in that slot, listed under Scheduled rides, and none for now.
     */
    @Test
    public void whereRidesNowAreBlockedTheSchedulePickerBooksTheServersTimeslotPicked() throws Exception {
        backend.getServer().configureOnDemandBookingBlocked(true);
        MapActivity map = MapBookingJobsTest.openMap().get();
        MapBookingJobsTest.setTrip(map, new LatLng(45.7690, 4.8420));
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class,
                started(map, SchedulePickerActivity.class)).setup().get();
        ProposalPreschedulingView slots = picker.findViewById(R.id.schedule_timeslots);
        String opened = ((TextView) ((ViewGroup) ((ViewGroup) slots.getChildAt(1)).getChildAt(0)).getChildAt(0)).getText().toString();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertTrue(opened, opened.equals(DateTimeHelper.formatSchedulerDate(new Date(today.atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000L)))
                || LocalTime.now(ZoneOffset.UTC).isAfter(LocalTime.of(20, 55)));

        long opening = today.plusDays(1).atTime(15, 30).toEpochSecond(ZoneOffset.UTC);
        View set = picker.findViewById(R.id.schedule_set_button);
        pick(set, openPicker(slots, 0), DateTimeHelper.formatSchedulerDate(new Date(opening * 1000L)));
        pick(set, openPicker(slots, 1), DateTimeHelper.formatTime(new Date(opening * 1000L)));
        set.performClick();
        View ride = bookTheScheduledProposal(map);
        assertTrue(ProposalJobsTest.text(ride, R.id.tvPickupTime).endsWith(DateTimeHelper.formatTimestampRange(opening, opening + 900)));
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        assertNull(APIManager.getInstance().getApi(ViaApi.class).heartBeat(30, new HeartbeatRequest(credentials, 1L, null, null, null, false))
                .execute().body().getCurrentRideDetails());
    }

    /**
     * The scheduler offers only the server's timeslots: the days it has slots on, and on each day
     * the slots' times (07:00 to 22:00 UTC every 15 minutes), none before or after.
     */
    @Test
    public void theSchedulerOffersOnlyTheServersTimeslots() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        ProposalPreschedulingView scheduler = openScheduler(map, new LatLng(45.7405, 4.8180));
        Date tomorrow = new Date(LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(7, 0).toEpochSecond(ZoneOffset.UTC) * 1000L);
        NumberPicker days = openPicker(scheduler, 0);
        String[] offeredDays = days.getDisplayedValues();
        assertEquals(DateTimeHelper.formatSchedulerDate(new Date(tomorrow.getTime() + 86400_000L)), offeredDays[offeredDays.length - 1]);
        pick(map.findViewById(R.id.setScheduleButton), days, DateTimeHelper.formatSchedulerDate(tomorrow));

        String[] times = openPicker(scheduler, 1).getDisplayedValues();
        assertEquals(61, times.length);
        for (int i = 0; i < times.length; i++) {
            assertEquals(DateTimeHelper.formatTime(new Date(tomorrow.getTime() + i * 900_000L)), times[i]);
        }
        assertFalse(Arrays.asList(times).contains(DateTimeHelper.formatTime(new Date(tomorrow.getTime() - 900_000L))));
    }

    /**
     * Setting the dropoff on a public transport stop opens the stop's timetable, which lists
     * the server's next departures from it; the departure picked, its arrival and the walk to the
     * stop go back to the map as the timing of the ride proposed to the stop.
     */
    @Test
    public void aDropoffOnAStopOpensItsTimetableAndThePickedDepartureGoesBackToTheMap() throws Exception {
        MapActivity map = MapBookingJobsTest.openMap().get();
        MapBookingJobsTest.setTrip(map, new LatLng(45.7574, 4.8330));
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
