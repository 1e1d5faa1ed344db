package via.rider.activities;

import tcl.lyon.R;

/**
 * The rider's ride passes (menu and deep link).
 */
public class ViaPassActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_via_pass;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    }
}
