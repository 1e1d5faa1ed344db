package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.config.BookingFlow;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.frontend.response.PrescheduledSelection;

/**
 * Picking the time of a scheduled ride: the day and the pickup time, opened on the schedule the
 * ride already has. The time set goes back in the result (the schedule extra) and, unless a booked
 * ride is edited (origin {@link #ORIGIN_EDIT_RIDE}, from the next rides screen), to the map as a
 * RideScheduleTimeSetEvent. Opened by the map with the trip's timeslots ({@link #EXTRA_TIMESLOTS},
 * by timeslot method, and the methods in {@link #EXTRA_TIMESLOT_METHODS}), it offers only those, as
 * the proposal sheet's scheduler does, and the slot picked goes to the map with its start and end.
 */
public class SchedulePickerActivity extends PlainScreenActivity {

    /** The origin extra's value when the next rides screen edits a booked ride. */
    public static final String ORIGIN_EDIT_RIDE = "edit_ride";

    /** The trip's timeslots the map loaded, by timeslot method, and the methods in the order offered. */
    public static final String EXTRA_TIMESLOTS = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOTS";
    public static final String EXTRA_TIMESLOT_METHODS = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHODS";

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_schedule;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_schedule_picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatePicker date = findViewById(R.id.schedule_date);
        TimePicker time = findViewById(R.id.schedule_time);
        TimeslotSchedule schedule = (TimeslotSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
        if (schedule != null && schedule.getSelectedTime() != null) {
            Calendar selected = Calendar.getInstance();
            selected.setTime(schedule.getSelectedTime());
            date.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
            time.setHour(selected.get(Calendar.HOUR_OF_DAY));
            time.setMinute(selected.get(Calendar.MINUTE));
        }
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, PrescheduledSelection> timeslots = (LinkedHashMap<String, PrescheduledSelection>) getIntent().getSerializableExtra(EXTRA_TIMESLOTS);
        if (timeslots != null) {
            showTimeslots(timeslots, schedule, date, time);
            return;
        }
        findViewById(R.id.schedule_set_button).setOnClickListener(v -> {
            Calendar pickup = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute());
            if (!ORIGIN_EDIT_RIDE.equals(getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"))) {
                ViaRiderApplication.getInstance().getEventBus().post(
                        new RideScheduleTimeSetEvent(pickup.getTime(), RideScheduleTimeSetEvent.ScheduleType.DEPART_AT));
            }
            TimeslotSchedule picked = new TimeslotSchedule();
            picked.setSelectedTime(pickup.getTime());
            setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", true)
                    .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", picked));
            finish();
        });
    }

    /**
     * Offers the trip's timeslots on the proposal sheet's scheduler view, opened on the first one
     * (or the schedule's). The set button keeps a day or time picked there, as the sheet's does;
     * on the summary it hands the slot picked (and its method) to the map and closes.
     */
    private void showTimeslots(LinkedHashMap<String, PrescheduledSelection> timeslots, TimeslotSchedule schedule, View date, View time) {
        date.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        ProposalPreschedulingView slots = findViewById(R.id.schedule_timeslots);
        slots.setVisibility(View.VISIBLE);
        BookingFlow flow = new BookingFlow();
        flow.getTimeslotsMap().putAll(timeslots);
        slots.showTimeslotSelection(flow, schedule, shown -> { });
        @SuppressWarnings("unchecked")
        ArrayList<String> methods = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_TIMESLOT_METHODS);
        slots.setTimeslots(schedule, null, methods);
        findViewById(R.id.schedule_set_button).setOnClickListener(v -> {
            if (slots.getDisplayedSection() == ProposalPreschedulingView.SECTION_TIME) {
                slots.confirmTimeslotChange(false);
            } else if (slots.getDisplayedSection() == ProposalPreschedulingView.SECTION_DATE) {
                slots.confirmDateChange(false);
            } else if (slots.getRideSchedule().getStartTime() != null) {
                ViaRiderApplication.getInstance().getEventBus().post(new RideScheduleTimeSetEvent(slots.getRideSchedule(), slots.getSelectedMethod()));
                setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", true)
                        .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", slots.getRideSchedule()));
                finish();
            }
        });
    }
}
