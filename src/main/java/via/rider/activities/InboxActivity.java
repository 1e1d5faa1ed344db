package via.rider.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.standin.inbox.InboxMessage;
import via.rider.standin.inbox.MessageInbox;
import via.rider.util.InboxUtils;

/**
 * The rider's messages (menu and deep link, when the inbox is on), newest first, from the in-app
 * inbox service, under the number not read yet. An unread message shows in bold; tapping it marks it
 * read, and the map's badge hears of the new count (InboxCountChangeEvent).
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

    @Override
    public int getLayoutResource() {
        return R.layout.activity_inbox;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        int unread = InboxUtils.getUnreadCount();
        ((TextView) findViewById(R.id.plain_screen_text)).setText(
                getResources().getQuantityString(R.plurals.inbox_unread, unread, unread));
        LinearLayout list = findViewById(R.id.inbox_messages);
        list.removeAllViews();
        for (InboxMessage message : MessageInbox.getInstance().getMessages()) {
            TextView row = new TextView(this);
            row.setPadding(48, 24, 48, 24);
            row.setText(message.getTitle() + "\n" + message.getBody());
            row.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            row.setOnClickListener(v -> {
                if (!message.isRead()) {
                    message.markRead();
                    ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangeEvent());
                    showMessages();
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setPadding(48, 24, 48, 24);
            empty.setText(R.string.inbox_empty);
            list.addView(empty);
        }
    }
}
