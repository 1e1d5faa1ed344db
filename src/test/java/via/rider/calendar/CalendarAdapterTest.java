/*
 * Binds the scheduled-rides month grid under Robolectric and checks the day numbers in its cells
 * and the tap callback. Dates are built at local midnight so a tapped date compares equal to one
 * built here.
 */
package via.rider.calendar;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;

/**
 * The month grid of the scheduled rides calendar: what each cell shows and what a tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time fields, giving local midnight of the day. The month is
        // zero-based, as the Calendar constants are.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTime();
    }

    private static String textAt(CalendarAdapter adapter, FrameLayout parent, int position, List<CalendarAdapter.DayViewHolder> holders) {
        // Creates a fresh holder for each position and keeps it in the list, so later taps hit
        // exactly the cell bound here.
        CalendarAdapter.DayViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        holders.add(holder);
        return ((TextView) holder.itemView.findViewById(R.id.tvCalendarDayDate)).getText().toString();
    }

    @Test
    public void theGridStartsWithThePreviousMonthsLastDaysAndATapSelectsADayOfTheMonth() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The parent below is created after this call, so cells inflated into it resolve the app
        // theme's attributes.
        activity.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(activity);
        List<Date> selected = new ArrayList<>();
        CalendarAdapter adapter = new CalendarAdapter(activity);
        // March 2026 starts on a Sunday, the seventh column: February's 23rd to 28th come first.
        adapter.setData(day(2026, Calendar.MARCH, 1), null, null, (view, date, hasRides) -> selected.add(date));
        // Six weeks of seven cells.
        assertEquals(42, adapter.getItemCount());

        List<CalendarAdapter.DayViewHolder> holders = new ArrayList<>();
        assertEquals("23", textAt(adapter, parent, 0, holders));
        assertEquals("28", textAt(adapter, parent, 5, holders));
        // Day numbers are two digits. March 1 sits at position 6 after six leading February days,
        // so March d is at d + 5: the 31st is at 36, and April 1 follows at 37.
        assertEquals("01", textAt(adapter, parent, 6, holders));
        assertEquals("31", textAt(adapter, parent, 36, holders));
        assertEquals("01", textAt(adapter, parent, 37, holders));

        // Holder 0 is February 23 and holder 2 is March 1. Only the tap inside the shown month
        // reaches the listener, which receives March 1 at midnight.
        holders.get(0).itemView.findViewById(R.id.rlCalendarDayView).performClick();
        holders.get(2).itemView.findViewById(R.id.rlCalendarDayView).performClick();
        assertEquals(1, selected.size());
        assertEquals(day(2026, Calendar.MARCH, 1), selected.get(0));
    }
}
