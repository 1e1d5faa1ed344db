package via.rider.activities;

import tcl.lyon.R;

/**
 * Editing the rider's account details.
 */
public class EditProfileActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_edit_profile;
    }
}
