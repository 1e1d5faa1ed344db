package via.rider.activities.nextrides;

import tcl.lyon.R;

import via.rider.activities.PlainScreenActivity;

/**
 * The rider's scheduled rides (menu, deep link, and the map's calendar).
 */
public class MyNextJourneysActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_next_journeys;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }
}
