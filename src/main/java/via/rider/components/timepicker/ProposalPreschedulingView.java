package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tcl.lyon.R;
import via.rider.analytics.events.timetable.TimetableAnalytics;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.BookingFlow;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.util.DateTimeHelper;

/**
 * The scheduler of the proposal drawer. Section 0 shows the timeslot methods of the booking flow
 * (e.g. depart at / arrive by) as tabs and the timeslot picked; tapping the time opens section 1
 * (the timeslots of the day), tapping the date opens section 2 (the days with timeslots). Only the
 * server's timeslots of the selected method are offered; a change made on section 1 or 2 is kept
 * only when confirmed. The schedule holds the slot picked: its opening as the selected time and
 * the start, its closing as the end of the window, a one-time ride.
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
    private final NumberPicker timePicker;
    private final NumberPicker datePicker;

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
    /** The selected method's slots (seconds), opening and closing, and the days they fall on. */
    private final List<Long> openings = new ArrayList<>();
    private final List<Long> closings = new ArrayList<>();
    private final List<String> days = new ArrayList<>();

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
        timePicker = new NumberPicker(context);
        datePicker = new NumberPicker(context);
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
            tabs.getChildAt(i).setSelected(java.util.Objects.equals(methods.get(i), method));
        }
        PrescheduledSelection selection = bookingFlow != null ? bookingFlow.getTimeslotForMethod(method) : null;
        loadSlots(selection);
        if (tabColorListener != null && method != null) {
            tabColorListener.onTabColorChanged(R.drawable.button_bg);
            tabColorListener.onTimeslotMethodSelected(method, selection);
        }
    }

    /**
     * Takes the slots of the selection; the slot picked stays when the selection has it, else its
     * first slot is picked.
     */
    private void loadSlots(@Nullable PrescheduledSelection selection) {
        openings.clear();
        closings.clear();
        days.clear();
        if (selection != null && selection.getTimeslotOpeningTs() != null) {
            openings.addAll(selection.getTimeslotOpeningTs());
            for (int i = 0; i < openings.size(); i++) {
                List<Long> closing = selection.getTimeslotClosingTs();
                closings.add(closing != null && i < closing.size() ? closing.get(i) : openings.get(i));
                String day = dayOf(i);
                if (!days.contains(day)) {
                    days.add(day);
                }
            }
        }
        int picked = schedule.getSelectedTime() == null ? -1 : openings.indexOf(schedule.getSelectedTime().getTime() / 1000L);
        if (!openings.isEmpty()) {
            applySlot(Math.max(picked, 0), true);
        }
    }

    private String dayOf(int slot) {
        return DateTimeHelper.formatSchedulerDate(new Date(openings.get(slot) * 1000L));
    }

    /** The slots of the day of the slot picked. */
    private List<Integer> slotsOfPickedDay() {
        List<Integer> slots = new ArrayList<>();
        int picked = pickedSlot();
        for (int i = 0; picked >= 0 && i < openings.size(); i++) {
            if (dayOf(i).equals(dayOf(picked))) {
                slots.add(i);
            }
        }
        return slots;
    }

    private int pickedSlot() {
        return schedule.getSelectedTime() == null ? -1 : openings.indexOf(schedule.getSelectedTime().getTime() / 1000L);
    }

    public void setSelectedTime(long time) {
        schedule.setSelectedTime(new Date(time));
        showSelectedTime();
    }

    @NonNull
    public TimeslotSchedule getRideSchedule() {
        return schedule;
    }

    /** The timeslot method whose slots are offered (the tab selected). */
    @Nullable
    public String getSelectedMethod() {
        return selectedMethod;
    }

    public int getDisplayedSection() {
        return flipper.getDisplayedChild();
    }

    public void setDisplayedSection(int section) {
        flipper.setDisplayedChild(section);
    }

    private void openSection(int section) {
        if (pickedSlot() < 0) {
            return;
        }
        List<String> times = new ArrayList<>();
        List<Integer> daySlots = slotsOfPickedDay();
        for (int slot : daySlots) {
            times.add(DateTimeHelper.formatTime(new Date(openings.get(slot) * 1000L)));
        }
        offer(timePicker, times, daySlots.indexOf(pickedSlot()));
        offer(datePicker, days, days.indexOf(dayOf(pickedSlot())));
        setDisplayedSection(section);
        if (sectionListener != null) {
            sectionListener.onSectionClicked(section);
        }
    }

    private static void offer(NumberPicker picker, List<String> values, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[0]));
        picker.setWrapSelectorWheel(false);
        picker.setValue(selected);
    }

    /**
     * Keeps the slot picked on section 1 and goes back to section 0, unless asked to stay.
     */
    public void confirmTimeslotChange(boolean stayOnSection) {
        List<Integer> daySlots = slotsOfPickedDay();
        if (!daySlots.isEmpty()) {
            applySlot(daySlots.get(timePicker.getValue()), stayOnSection);
        }
    }

    /**
     * Keeps the day picked on section 2 and goes back to section 0, unless asked to stay: its slot
     * at the time of day picked before, else its first one.
     */
    public void confirmDateChange(boolean stayOnSection) {
        if (pickedSlot() < 0) {
            return;
        }
        String day = days.get(datePicker.getValue());
        String time = DateTimeHelper.formatTime(schedule.getSelectedTime());
        int slot = -1;
        for (int i = 0; i < openings.size(); i++) {
            if (day.equals(dayOf(i)) && (slot < 0 || time.equals(DateTimeHelper.formatTime(new Date(openings.get(i) * 1000L))))) {
                slot = i;
            }
        }
        applySlot(slot, stayOnSection);
    }

    private void applySlot(int slot, boolean stayOnSection) {
        Date opening = new Date(openings.get(slot) * 1000L);
        Date closing = new Date(closings.get(slot) * 1000L);
        // a new schedule, so that the one the ride was set to changes only when it is set again
        schedule = new TimeslotSchedule();
        schedule.setSelectedTime(opening);
        schedule.setWindow(opening, closing);
        schedule.setStartDate(opening);
        schedule.setEndDate(closing);
        schedule.setRecurringSeriesType(RecurringSeriesType.OT);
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
