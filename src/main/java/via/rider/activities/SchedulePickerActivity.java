package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.timeslots.TimeslotSchedule;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;

/**
 * Picking the time of a scheduled ride: the day and the pickup time, opened on the schedule the
 * ride already has. The time set goes back in the result (the schedule extra) and, unless a booked
 * ride is edited (origin {@link #ORIGIN_EDIT_RIDE}, from the next rides screen), to the map as a
 * RideScheduleTimeSetEvent.
 */
public class SchedulePickerActivity extends PlainScreenActivity {

    /** The origin extra's value when the next rides screen edits a booked ride. */
    public static final String ORIGIN_EDIT_RIDE = "edit_ride";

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
}
