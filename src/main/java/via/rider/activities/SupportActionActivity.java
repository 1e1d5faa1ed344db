package via.rider.activities;

import tcl.lyon.R;

/**
 * A support action's details (from the support center).
 */
public class SupportActionActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.support_title;
    }
}
