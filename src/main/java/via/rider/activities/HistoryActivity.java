package via.rider.activities;

import tcl.lyon.R;

/**
 * The rider's past rides (menu and deep link).
 */
public class HistoryActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_history;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    }
}
