package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;
import via.rider.analytics.events.timetable.TimetableAnalytics;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.BookingFlow;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.util.DateTimeHelper;

/**
 * The scheduler of the proposal drawer. Section 0 shows the timeslot methods of the booking flow
 * (e.g. depart at / arrive by) as tabs and the time picked; tapping the time opens section 1 (the
 * time of day), tapping the date opens section 2 (the day). A change made on section 1 or 2 is
 * kept only when confirmed.
 */
public class ProposalPreschedulingView extends LinearLayout {

    /**
     * Told which section the user opened.
     */
    public interface ProposalSectionListener {
        void onSectionClicked(int currentViewIndex);
    }

    /**
     * Told when a timeslot method tab is selected: the colour of its button and the method with
     * its selection settings.
     */
    public interface TabColorListener {
        void onTabColorChanged(int color);

        void onTimeslotMethodSelected(String timeslotMethod, PrescheduledSelection selection);
    }

    public static final int SECTION_SUMMARY = 0;
    public static final int SECTION_TIME = 1;
    public static final int SECTION_DATE = 2;

    private final LinearLayout tabs;
    private final TextView dateText;
    private final TextView timeText;
    private final ViewFlipper flipper;
    private final TimePicker timePicker;
    private final DatePicker datePicker;

    @Nullable
    private ProposalSectionListener sectionListener;
    @Nullable
    private TabColorListener tabColorListener;
    @Nullable
    private TimetableAnalytics.Listener timetableAnalytics;
    @Nullable
    private BookingFlow bookingFlow;
    @NonNull
    private TimeslotSchedule schedule = new TimeslotSchedule();
    private final List<String> methods = new ArrayList<>();
    @Nullable
    private String selectedMethod;
    @Nullable
    private String origin;

    public ProposalPreschedulingView(Context context) {
        this(context, null);
    }

    public ProposalPreschedulingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        flipper = new ViewFlipper(context);
        LinearLayout summary = new LinearLayout(context);
        summary.setOrientation(HORIZONTAL);
        dateText = newText(context);
        timeText = newText(context);
        dateText.setOnClickListener(v -> openSection(SECTION_DATE));
        timeText.setOnClickListener(v -> openSection(SECTION_TIME));
        summary.addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        summary.addView(timeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timePicker = new TimePicker(context);
        datePicker = new DatePicker(context);
        flipper.addView(summary);
        flipper.addView(timePicker);
        flipper.addView(datePicker);
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showSelectedTime();
    }

    private static TextView newText(Context context) {
        TextView text = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        return text;
    }

    public void setScheduleFlipperListener(ProposalSectionListener listener) {
        this.sectionListener = listener;
    }

    public void setOnTabColorChanged(TabColorListener listener) {
        this.tabColorListener = listener;
    }

    public void setTimetableAnalytics(TimetableAnalytics.Listener timetableAnalytics) {
        this.timetableAnalytics = timetableAnalytics;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Opens the scheduler for the booking flow; the callback hears whether there is anything to
     * schedule (the flow offers at least one timeslot method).
     */
    public void showTimeslotSelection(BookingFlow bookingFlow, TimeslotSchedule schedule, ActionCallback<Boolean> onShown) {
        this.bookingFlow = bookingFlow;
        if (schedule != null) {
            this.schedule = schedule;
        }
        showSelectedTime();
        List<String> supported = bookingFlow.getSupportedMethods();
        onShown.call(supported != null && !supported.isEmpty());
    }

    /**
     * Shows one tab per timeslot method, in the given order, and selects the given one.
     */
    public void setTimeslots(TimeslotSchedule schedule, String timeslotMethod, List<String> selectionOrderList) {
        if (schedule != null) {
            this.schedule = schedule;
        }
        methods.clear();
        if (selectionOrderList != null) {
            methods.addAll(selectionOrderList);
        }
        tabs.removeAllViews();
        for (String method : methods) {
            TextView tab = newText(getContext());
            tab.setText(method);
            tab.setOnClickListener(v -> selectMethod(method));
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        selectMethod(timeslotMethod != null ? timeslotMethod : (methods.isEmpty() ? null : methods.get(0)));
        showSelectedTime();
    }

    private void selectMethod(@Nullable String method) {
        selectedMethod = method;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(methods.get(i).equals(method));
        }
        if (tabColorListener != null && method != null) {
            tabColorListener.onTabColorChanged(R.drawable.button_bg);
            tabColorListener.onTimeslotMethodSelected(method, bookingFlow != null ? bookingFlow.getTimeslotForMethod(method) : null);
        }
    }

    public void setSelectedTime(long time) {
        schedule.setSelectedTime(new Date(time));
        showSelectedTime();
    }

    @NonNull
    public TimeslotSchedule getRideSchedule() {
        return schedule;
    }

    public int getDisplayedSection() {
        return flipper.getDisplayedChild();
    }

    public void setDisplayedSection(int section) {
        flipper.setDisplayedChild(section);
    }

    private void openSection(int section) {
        Calendar calendar = Calendar.getInstance();
        if (schedule.getSelectedTime() != null) {
            calendar.setTime(schedule.getSelectedTime());
        }
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setDisplayedSection(section);
        if (sectionListener != null) {
            sectionListener.onSectionClicked(section);
        }
    }

    /**
     * Keeps the time of day picked on section 1 and goes back to section 0, unless asked to stay.
     */
    public void confirmTimeslotChange(boolean stayOnSection) {
        Calendar calendar = selectedCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        applySelection(calendar, stayOnSection);
    }

    /**
     * Keeps the day picked on section 2 and goes back to section 0, unless asked to stay.
     */
    public void confirmDateChange(boolean stayOnSection) {
        Calendar calendar = selectedCalendar();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        applySelection(calendar, stayOnSection);
    }

    private Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (schedule.getSelectedTime() != null) {
            calendar.setTime(schedule.getSelectedTime());
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void applySelection(Calendar calendar, boolean stayOnSection) {
        schedule.setSelectedTime(calendar.getTime());
        showSelectedTime();
        if (!stayOnSection) {
            setDisplayedSection(SECTION_SUMMARY);
        }
    }

    private void showSelectedTime() {
        Date selected = schedule.getSelectedTime();
        if (selected == null) {
            dateText.setText(R.string.scheduler_header);
            timeText.setText(R.string.scheduler_now);
        } else {
            dateText.setText(DateTimeHelper.formatSchedulerDate(selected));
            timeText.setText(DateTimeHelper.formatTime(selected));
        }
    }

    /**
     * Forgets the picked time and goes back to section 0; the methods stay.
     */
    public void resetPrescheduling() {
        schedule = new TimeslotSchedule();
        setDisplayedSection(SECTION_SUMMARY);
        showSelectedTime();
    }

    /**
     * Back to an empty scheduler: no methods, no flow, no picked time.
     */
    public void reset() {
        methods.clear();
        tabs.removeAllViews();
        selectedMethod = null;
        bookingFlow = null;
        resetPrescheduling();
    }
}
