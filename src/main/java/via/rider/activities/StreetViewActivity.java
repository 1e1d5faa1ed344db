package via.rider.activities;

import tcl.lyon.R;

/**
 * The street view of the pickup (from the map).
 */
public class StreetViewActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_street_view;
    }
}
