package via.rider.activities;

import tcl.lyon.R;

/**
 * Chat with support (deep link).
 */
public class ZopimChatActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_chat;
    }
}
