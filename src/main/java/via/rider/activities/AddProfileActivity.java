package via.rider.activities;

import tcl.lyon.R;

/**
 * Adding a ride profile (personal or business).
 */
public class AddProfileActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_add_profile;
    }
}
