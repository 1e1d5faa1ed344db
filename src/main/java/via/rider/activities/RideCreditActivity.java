package via.rider.activities;

import tcl.lyon.R;

/**
 * The rider's ride credit (menu and deep link).
 */
public class RideCreditActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_ride_credit;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }
}
