package via.rider.activities;

import tcl.lyon.R;

/**
 * Invite friends to ride (menu and deep link).
 */
public class SpreadTheLoveActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_spread_the_love;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.SHARE_TOOLBAR_TITLE";
    }
}
