/*
 * Builds the 42 cells (six weeks of seven days) of a month calendar and binds each cell to a day
 * view. setData must be called first: it stores the month, the selected date, the rides and the
 * selection listener, then fills the grid. Cells before the month's first weekday hold the last
 * days of the previous month, and cells after its last day hold the first days of the next month.
 * On binding, each cell gets a two-digit day number and an accessibility description with its ride
 * count. Only cells of the shown month get ride dots from the NextRidesViewModel, click handling
 * and the selected-day callback.
 */
package via.rider.calendar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;

import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.callbacks.CalendarSelectionListener;
import via.rider.components.CustomTextView;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateTimeHelper;

/**
 * Adapter for calendar view, showing each date for the current selected month
 */
public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(CalendarAdapter.class);
    /**
     * Starts empty, so getItemCount returns 0 until setData builds the grid.
     */
    private List<Date> days = new ArrayList<>();
    private List<PrescheduledRide> rides;
    private Date month;
    private Date selectedDate;
    /**
     * Number of leading cells taken by the previous month, from DateTimeHelper.firstDayOffset.
     */
    private int firstWeekday;
    private int daysInMonth;
    /**
     * Index of the first cell after the month, that is firstWeekday + daysInMonth.
     */
    private int monthEndIndex;
    private CalendarSelectionListener selectionListener;
    private Context context;

    CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads month, firstWeekday, daysInMonth and monthEndIndex, so setData must assign them before
     * calling this. Example with firstWeekday 3, a 30-day month and a 31-day previous month: cells
     * 0 to 2 get 29, 30 and 31; cell 3 gets day 1; cell 32 gets day 30; cell 33 gets next-month
     * day 33-30-3+1 = 1; cell 41 gets day 9.
     */
    private void buildDays() {
        days = new ArrayList<>();
        Date nextMonthDate = DateTimeHelper.addMonths(month, 1);
        Date previousMonthDate = DateTimeHelper.addMonths(month, -1);

        // 6 weeks of 7 days
        for (int i = 0; i < 42; i++) {
            Date item;

            if (i < firstWeekday) // Return date of previous month
            {
                // Each cell clones its base date because setDate mutates the Date in place; shared
                // instances would all end up holding the last value written.
                item = (Date) previousMonthDate.clone();
                item.setDate(DateTimeHelper.daysInMonth(previousMonthDate) + i - firstWeekday + 1);
            } else if (i > (monthEndIndex - 1)) // Return date of next month
            {
                item = (Date) nextMonthDate.clone();
                item.setDate(i - daysInMonth - firstWeekday + 1);
            } else // Get current month date
            {
                item = (Date) month.clone();
                item.setMonth(month.getMonth());
                item.setDate(i - firstWeekday + 1);
            }

            days.add(item);
        }
        logger.debug("Dates created");
    }

    /**
     * Returns null only when the grid is empty; a position past the end is not checked here.
     */
    private Date getItem(int position) {
        if (days != null && !days.isEmpty()) {
            return days.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    void setData(Date monthToShow, Date dateToSelect, List<PrescheduledRide> datesWithRides, CalendarSelectionListener listener) {
        month = monthToShow;
        selectionListener = listener;
        rides = datesWithRides;
        selectedDate = dateToSelect;

        // The grid geometry is derived from monthToShow, not from the selected date.
        firstWeekday = DateTimeHelper.firstDayOffset(monthToShow);
        daysInMonth = DateTimeHelper.daysInMonth(monthToShow);
        monthEndIndex = firstWeekday + daysInMonth;

        buildDays();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_day_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, int position) {
        final Date day = getItem(position);
        if (day == null) {
            return;
        }
        // The count picks one of three talkback strings, for example 3 gives the plural form with
        // 3 and 1 gives the single-ride form.
        int count = countRidesOn(day);
        String ridesNumber;
        if (count > 0) {
            if (count > 1) { //zero case is handled on the prev if
                ridesNumber = context.getString(R.string.talkback_next_rides_calendar_day_number_rides, count);
            } else {
                ridesNumber = context.getString(R.string.talkback_next_rides_calendar_day_single_ride);
            }
        } else {
            ridesNumber = context.getString(R.string.talkback_next_rides_calendar_day_no_rides);
        }
        holder.dateText.setContentDescription(context.getString(R.string.talkback_next_rides_calendar_day_rides,
                DateTimeHelper.formatDayOfMonth(day), ridesNumber));

        // The "00" pattern pads single digits, so day 5 shows as "05".
        DecimalFormat formatter = new DecimalFormat("00");
        holder.dateText.setText(formatter.format(day.getDate()));

        // Only cells of the shown month get dots and a click listener; the leading and trailing
        // cells are shown dimmed.
        if (DateTimeHelper.isSameMonth(day, month)) {
            holder.bindDots(day, context, rides);

            holder.dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifySelection(holder.dayView, day, true);
                }
            });

            // Binding the selected day reports it to the listener again, so the listener is called
            // on every rebind of that cell and not only on taps.
            if ((DateTimeHelper.isSameDay(day, selectedDate)) && DateTimeHelper.isSameMonth(day, month)) {
                notifySelection(holder.dayView, day, true);
            }

            holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.scheduled_rides_text_color));
        } else {
            // Holders are recycled, so dots left from an in-month cell must be cleared here.
            holder.dotsLayout.removeAllViews();
            holder.dateText.setTextColor(context.getResources().getColorStateList(R.color.mid_dark_text));
        }

        // Highlight current day only
        if (DateTimeHelper.isSameDay(day, new Date()) && DateTimeHelper.isSameMonth(day, month)) {
            holder.dayView.setBackgroundResource(R.drawable.calendar_today_bg);
        } else {
            holder.dayView.setBackgroundResource(R.drawable.calendar_day_bg);
        }
    }

    /**
     * Gets the NextRidesViewModel from the hosting activity, so the view's context must be a
     * FragmentActivity or the cast in the constructor fails.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {

        private final NextRidesViewModel viewModel;
        private ViewGroup dayView;
        private CustomTextView dateText;
        private final LinearLayout dotsLayout;

        DayViewHolder(View view) {
            super(view);

            final FragmentActivity activity = (FragmentActivity) view.getContext();
            viewModel = ViewModelProviders.of(activity).get(NextRidesViewModel.class);
            dayView = view.findViewById(R.id.rlCalendarDayView);
            dateText = view.findViewById(R.id.tvCalendarDayDate);
            dotsLayout = view.findViewById(R.id.llCalendarDots);
        }

        /**
         * Clears the dots, asks the view model for one color per dot and draws at most four of
         * them. Example: six colors give four dots, the fourth drawn with the "more" drawable.
         */
        void bindDots(@NonNull Date day, @NonNull Context context, final @Nullable List<PrescheduledRide> rides) {
            dotsLayout.removeAllViews();

            List<Integer> badgeColors = viewModel.getCalendarDotColors(day, context, rides);
            if (!ListUtils.isEmpty(badgeColors)) {
                for (int i = 0; i < badgeColors.size(); i++) {
                    if (i >= 4) {
                        break;
                    }
                    int color = badgeColors.get(i);
                    addDot(context, i, color);
                }
            }
        }

        /**
         * The dot gets horizontal padding only and is tinted with SRC_ATOP so the drawable keeps
         * its shape in the given color.
         */
        private void addDot(Context context, int index, int color) {
            ImageView dot = new ImageView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.rides_calendar_dot_padding);
            dot.setPadding(padding, 0, padding, 0);

            // The fourth dot uses the "more" drawable
            dot.setImageResource(index > 2 ? R.drawable.rides_calendar_dot_more : R.drawable.rides_calendar_dot);

            dot.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            dotsLayout.addView(dot);
        }
    }

    /**
     * Counts rides whose opening timestamp, in seconds and turned into milliseconds, falls on the
     * given day; rides with a null timestamp are skipped.
     */
    private int countRidesOn(Date date) {
        int ridesOnThisDate = 0;
        if (this.rides != null && !this.rides.isEmpty()) {
            for (PrescheduledRide ride : rides) {
                RideTimeslot timeslot = ride.getPrescheduledRecurringSeriesRideDetails();
                Long timeslotTs = timeslot.getOpeningTimeSlotsTs();
                if (timeslotTs != null && DateTimeHelper.isSameDay(date, new Date(timeslotTs * 1000L))) {
                    ridesOnThisDate++;
                }
            }
        }

        return ridesOnThisDate;
    }

    /**
     * Does nothing when no listener was passed to setData.
     */
    private void notifySelection(View selectedView, Date date, boolean animate) {
        if (selectionListener != null) {
            logger.debug("CHECK_CALENDAR, notifySelectionChange2: " + animate);
            selectionListener.onDateSelected(selectedView, date, animate);
        }
    }
}
