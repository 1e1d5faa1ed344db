package via.rider.util;

import via.rider.standin.inbox.MessageInbox;

/**
 * The rider's inbox, kept by the in-app inbox service: the number of messages not read yet.
 */
public final class InboxUtils {

    private InboxUtils() {
    }

    public static int getUnreadCount() {
        return MessageInbox.getInstance().getUnreadCount();
    }
}
