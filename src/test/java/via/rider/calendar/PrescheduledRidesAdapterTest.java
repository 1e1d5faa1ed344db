/*
 * Builds the scheduled-rides adapter under Robolectric from series summaries and rides, binds its
 * cards and checks what they show. One test covers the card text, ordering by pickup time, the
 * edit row shown only for a ride far enough ahead, and the cancel callback. The other checks that
 * update keeps a new ride on the selected day in the list.
 */
package via.rider.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;
import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.frontend.booking.location.SeriesLocation;

/**
 * The scheduled ride cards: what a card shows, and which cards can still be edited.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescheduledRidesAdapterTest {

    @Test
    public void aCardShowsItsRideAndOnlyRidesHalfAnHourAwayCanBeEdited() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Ride times are epoch seconds, so the current time is taken in seconds and the offsets
        // below are in seconds.
        long now = System.currentTimeMillis() / 1000L;
        // Series 5 supplies the addresses and passenger count shown on each ride linked to it by
        // series id.
        RecurringSeriesSummary series = new RecurringSeriesSummary(5L, new RecurringSeriesDetails(
                new SeriesLocation("1 Main St"), new SeriesLocation("9 Park Ave"), 2, RecurringSeriesType.OT, null, null), 2);
        // Pickup in two hours, with a window ending ten minutes after that, timed by departure.
        PrescheduledRide later = new PrescheduledRide(1L, new RideTimeslot(now + 7200, now + 7800, "departure", null, null, null), 5L);
        // Pickup in ten minutes, timed by arrival, with no window end.
        PrescheduledRide soon = new PrescheduledRide(2L, new RideTimeslot(now + 600, null, "arrival", null, null, null), 5L);
        List<String> cancelled = new ArrayList<>();
        // Rides are given later-first, so the expected order on the cards comes from the adapter's
        // sort, not from this list.
        PrescheduledRidesAdapter adapter = new PrescheduledRidesAdapter(activity, Collections.singletonList(series), Arrays.asList(later, soon),
                new PrescheduledRidesAdapter.PrescheduledRidesListener() {
                    @Override
                    public void onRidesUpdated(List<PrescheduledRide> all, List<PrescheduledRide> visible) {
                    }

                    @Override
                    public void onEditClicked(RecurringSeriesSummary s, PrescheduledRide ride) {
                    }

                    @Override
                    public void onCancelClicked(RecurringSeriesSummary s, PrescheduledRide ride) {
                        cancelled.add("ride " + ride.getId());
                    }
                }, new NextRidesViewModel(), false);
        assertEquals(2, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);

        // sorted by pickup time: the ride in ten minutes first
        PrescheduledRidesAdapter.PrescheduledViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertTrue(text(first, R.id.tvPickupTime).startsWith("Arrive by "));
        // Ten minutes ahead is too close for editing, so the edit row is hidden.
        assertEquals(View.GONE, first.itemView.findViewById(R.id.rlEditScheduledRide).getVisibility());

        PrescheduledRidesAdapter.PrescheduledViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        // A departure timeslot reads Depart at, and an arrival one reads Arrive by.
        assertTrue(text(second, R.id.tvPickupTime).startsWith("Depart at "));
        assertEquals("1 Main St", text(second, R.id.tvPickupAddress));
        assertEquals("9 Park Ave", text(second, R.id.tvDropoffAddress));
        assertEquals("2 passengers", text(second, R.id.tvPassengersCount));
        // Two hours ahead keeps the edit row visible. The cancel tap passes this card's ride, id
        // 1, to the listener.
        assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.rlEditScheduledRide).getVisibility());
        second.itemView.findViewById(R.id.tvCancelRide).performClick();
        assertEquals(Collections.singletonList("ride 1"), cancelled);
    }

    /** A new ride on the selected day, delivered by a partial update, is shown with that day's rides. */
    @Test
    public void aNewRideOnTheSelectedDayIsShown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long noon = 1907582400L; // 13 June 2030, 12:00 UTC
        PrescheduledRide first = new PrescheduledRide(1L, new RideTimeslot(noon, null, "departure", null, null, null), 5L);
        PrescheduledRide added = new PrescheduledRide(2L, new RideTimeslot(noon + 600, null, "departure", null, null, null), 5L);
        // The adapter starts with the first ride only, no series and no listener.
        PrescheduledRidesAdapter adapter = new PrescheduledRidesAdapter(activity, Collections.emptyList(), Collections.singletonList(first),
                null, new NextRidesViewModel(), false);
        // Selects the day of the first ride; the added ride comes ten minutes later on the same
        // day.
        adapter.setSelectedDate(new Date(noon * 1000L));

        // The new list holds both rides, so the count going from one to two shows the added ride
        // was kept for the selected day.
        adapter.update(Collections.emptyList(), Arrays.asList(first, added), false);
        assertEquals(2, adapter.getItemCount());
    }

    /**
     * Reads the shown text of a view in a bound card.
     */
    private static String text(PrescheduledRidesAdapter.PrescheduledViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
