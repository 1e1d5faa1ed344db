package via.rider.activities;

import tcl.lyon.R;

/**
 * Picking the time of a scheduled ride (from the map).
 */
public class SchedulePickerActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_schedule;
    }
}
