package via.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tcl.lyon.R;

import via.rider.activities.MapActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.SeriesLocation;
import via.rider.frontend.request.concession.PrescheduledProposalRequest;
import via.rider.frontend.request.concession.RecurringValidateRequest;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.APIManager;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.testing.StandInBackendRule;
import via.rider.util.DateTimeHelper;

/**
 * F1, F2: the rides a signed-in rider booked ahead, on the next rides screen: the month calendar
 * with a dot for each ride, and the list of rides with its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class NextRidesJobsTest {

    @Rule
    public final StandInBackendRule backend = new StandInBackendRule();

    /**
     * Books rides ahead from Place Bellecour to Part-Dieu departing at the given time (daily: five
     * rides, one a day; one-time: one), as the map's scheduled booking does: the validate request
     * prices the series and the book request books the proposal it gave.
     */
    private static void bookAhead(Date departure, RecurringSeriesType type) throws Exception {
        BookingRequest credentials = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().get();
        ViaApi api = APIManager.getInstance().getApi(ViaApi.class);
        RideTimeslot slot = new RideTimeslot(departure.getTime() / 1000L, departure.getTime() / 1000L + 900L, "departure", null, null, null);
        RecurringSeriesDetails series = new RecurringSeriesDetails(new SeriesLocation("Place Bellecour, 69002 Lyon"),
                new SeriesLocation("Place Charles Béraudier, 69003 Lyon"), 1, type, null, null);
        RecurringValidateResponse priced = api.validateRecurringPreScheduledRide(new RecurringValidateRequest(credentials, 1L,
                slot, series, credentials.getId(), null, null, departure.getTime() / 1000L)).execute().body();
        ProposalUpdate booked = api.bookRecurringPreScheduledRide(new PrescheduledProposalRequest(credentials, 1L,
                priced.getProposal().getProposalUUID(), priced.getProposal().getPrescheduledRideId(), slot, series,
                credentials.getId(), null)).execute().body();
        assertNotNull(booked);
    }

    /** The given number of days after today's date (or the first of a later month), at the hour. */
    private static Date at(int monthsLater, int dayOfMonth, int daysLater, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, monthsLater);
        if (dayOfMonth > 0) {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        calendar.add(Calendar.DAY_OF_MONTH, daysLater);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Opens the next rides screen the map started for its result (code 12) and waits for its rides. */
    static ActivityController<MyNextJourneysActivity> openNextRides(MapActivity map, int rides) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(MyNextJourneysActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(12, next.requestCode);
        return showRides(next.intent, rides);
    }

    private static ActivityController<MyNextJourneysActivity> showRides(Intent intent, int rides) throws Exception {
        ActivityController<MyNextJourneysActivity> screen = Robolectric.buildActivity(MyNextJourneysActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.rvPrescheduledRides);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rides);
        return screen;
    }

    /** The days of the calendar grid as drawn: the shown month's days from its "01" to the next month's. */
    private static List<ViewGroup> daysOfMonth(RecyclerView calendar) {
        List<ViewGroup> days = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            ViewGroup day = (ViewGroup) calendar.getChildAt(i);
            String date = ((TextView) day.findViewById(R.id.tvCalendarDayDate)).getText().toString();
            if ("01".equals(date)) {
                if (!days.isEmpty()) {
                    break;
                }
                days.add(day);
            } else if (!days.isEmpty()) {
                days.add(day);
            }
        }
        return days;
    }

    /** F1: after booking ahead the map opens the calendar at the ride's month; each ride is a dot of its status's colour. */
    @Test
    public void theCalendarShowsADotOfTheConfiguredColourForEachRideBookedAhead() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        // every day from the 3rd to the 7th of next month at 9:00, and once more on the 3rd at 17:00
        Date first = at(1, 3, 0, 9);
        bookAhead(first, RecurringSeriesType.D);
        bookAhead(at(1, 3, 0, 17), RecurringSeriesType.OT);
        map.openNextJourneys(null, first, "book_ride");
        MyNextJourneysActivity screen = openNextRides(map, 2).get();

        RecyclerView calendar = screen.findViewById(R.id.rvCalendar);
        MapBookingJobsTest.waitFor(() -> daysOfMonth(calendar).size() >= 28
                && ((ViewGroup) daysOfMonth(calendar).get(2).findViewById(R.id.llCalendarDots)).getChildCount() == 2);
        String configured = RiderConfigurationRepository.getInstance(screen).getDisplayStatusMap().get("booked").getColor();
        PorterDuffColorFilter statusColour = new PorterDuffColorFilter(Color.parseColor(configured), PorterDuff.Mode.SRC_ATOP);
        List<ViewGroup> days = daysOfMonth(calendar);
        for (int day = 1; day <= days.size(); day++) {
            ViewGroup dots = days.get(day - 1).findViewById(R.id.llCalendarDots);
            assertEquals("dots on day " + day, day == 3 ? 2 : day >= 4 && day <= 7 ? 1 : 0, dots.getChildCount());
            for (int i = 0; i < dots.getChildCount(); i++) {
                assertEquals(statusColour, ((ImageView) dots.getChildAt(i)).getColorFilter());
            }
        }
        String talkback = days.get(2).findViewById(R.id.tvCalendarDayDate).getContentDescription().toString();
        assertTrue(talkback, talkback.endsWith(", 2 rides"));

        // the list shows the day the map asked for; tapping the 4th shows that day's one ride
        days.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rvPrescheduledRides);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView when = MapBookingJobsTest.rows(list).get(0).findViewById(R.id.tvRideDate);
        assertEquals(DateTimeHelper.formatCleanDateFromSeconds(at(1, 4, 0, 9).getTime() / 1000.0), when.getText().toString());
    }

    /** F2: the side menu lists every ride booked ahead by time with a header per day; cancelling one removes it on the server. */
    @Test
    public void theSideMenuListsTheRidesBookedAheadAndCancelsOne() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        // a daily series at 8:00 from the day after tomorrow, then a one-time ride that day at 7:00
        Date start = at(0, 0, 2, 8);
        bookAhead(start, RecurringSeriesType.D);
        bookAhead(at(0, 0, 2, 7), RecurringSeriesType.OT);
        MapMenuJobsTest.tapMenuItem(map, "Scheduled rides");
        ActivityController<MyNextJourneysActivity> screen = openNextRides(map, 6);

        RecyclerView list = screen.get().findViewById(R.id.rvPrescheduledRides);
        List<View> rows = MapBookingJobsTest.rows(list);
        String[] times = new String[6];
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            times[i] = ((TextView) row.findViewById(R.id.tvPickupTime)).getText().toString();
            assertTrue(times[i], times[i].startsWith("Depart at "));
            assertEquals("Place Bellecour, 69002 Lyon", ((TextView) row.findViewById(R.id.tvPickupAddress)).getText().toString());
            assertEquals("Place Charles Béraudier, 69003 Lyon", ((TextView) row.findViewById(R.id.tvDropoffAddress)).getText().toString());
            assertEquals("1 passenger", ((TextView) row.findViewById(R.id.tvPassengersCount)).getText().toString());
            // a header opens each day: the 7:00 and 8:00 rides share the first
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tvRideDate).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.rlEditScheduledRide).getVisibility());
        }
        // the one-time ride, booked last, departs first
        assertFalse(times[0].equals(times[1]));
        assertEquals(times[1], times[2]);
        String secondDay = ((TextView) rows.get(2).findViewById(R.id.tvRideDate)).getText().toString();

        rows.get(2).findViewById(R.id.tvCancelRide).performClick();
        Dialog done = MapBookingJobsTest.latestDialog();
        assertNotNull(done);
        assertEquals("Your ride was cancelled", ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(5, list.getAdapter().getItemCount());

        // opened again, the screen gets the rides the server still has: none on the second day
        List<View> left = MapBookingJobsTest.rows(showRides(screen.getIntent(), 5).get().findViewById(R.id.rvPrescheduledRides));
        for (View row : left) {
            assertFalse(secondDay.equals(((TextView) row.findViewById(R.id.tvRideDate)).getText().toString()));
        }
    }

    /**
     * F3: a ride's edit button opens the schedule picker on the ride's time; the time set there
     * moves the ride on the server, and the list shows it at its new time.
     */
    @Test
    public void theEditButtonMovesARideToTheTimeSetInTheSchedulePicker() throws Exception {
        MapActivity map = MapRideJobsTest.signedInMap().get();
        // a one-time ride in 4 days at 11:00, moved to 5 days on at 16:20
        bookAhead(at(0, 0, 4, 11), RecurringSeriesType.OT);
        MapMenuJobsTest.tapMenuItem(map, "Scheduled rides");
        MyNextJourneysActivity screen = openNextRides(map, 1).get();
        RecyclerView list = screen.findViewById(R.id.rvPrescheduledRides);
        MapBookingJobsTest.rows(list).get(0).findViewById(R.id.rlEditScheduledRide).performClick();

        Intent pickerIntent = ScheduleJobsTest.started(screen, SchedulePickerActivity.class);
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, pickerIntent).setup().get();
        TimePicker time = picker.findViewById(R.id.schedule_time);
        assertEquals(11, time.getHour());
        Calendar moved = Calendar.getInstance();
        moved.setTime(at(0, 0, 5, 16));
        ((DatePicker) picker.findViewById(R.id.schedule_date)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
        time.setHour(16);
        time.setMinute(20);
        picker.findViewById(R.id.schedule_set_button).performClick();
        shadowOf(screen).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        long opening = moved.getTimeInMillis() / 1000L + 20 * 60;
        String newTime = DateTimeHelper.formatTimestampRange(opening, opening + 900);
        MapBookingJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && ProposalJobsTest.text(MapBookingJobsTest.rows(list).get(0), R.id.tvPickupTime).endsWith(newTime));
        assertEquals(DateTimeHelper.formatCleanDateFromSeconds(opening),
                ProposalJobsTest.text(MapBookingJobsTest.rows(list).get(0), R.id.tvRideDate));
    }
}
