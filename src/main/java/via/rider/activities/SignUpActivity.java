package via.rider.activities;

import tcl.lyon.R;

/**
 * Creating an account (from the login page, also with the details of a new single-sign-on user).
 */
public class SignUpActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_sign_up;
    }
}
