package via.rider.activities;

import tcl.lyon.R;

/**
 * The rider's messages (menu and deep link, when the inbox is on).
 */
public class InboxActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_inbox;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.INBOX_TOOLBAR_TITLE";
    }
}
