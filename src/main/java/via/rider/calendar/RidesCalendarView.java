package via.rider.calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import via.rider.callbacks.CalendarSelectionListener;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;

/**
 * The month grid of the next rides screen: seven columns of {@link CalendarAdapter} days. It must
 * be inflated in a FragmentActivity, whose NextRidesViewModel the days read their dot colours from.
 */
public class RidesCalendarView extends RecyclerView {

    private final CalendarAdapter adapter;

    public RidesCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 7));
        adapter = new CalendarAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Shows the month with a dot for each of the rides on its days; the selected day (may be null)
     * is told to the listener whenever it is drawn, a tapped day when it is tapped.
     */
    public void show(Date month, @Nullable Date selectedDate, List<PrescheduledRide> rides, CalendarSelectionListener listener) {
        adapter.setData(month, selectedDate, rides, listener);
        adapter.notifyDataSetChanged();
    }
}
