package via.rider.util;

/**
 * The rider's inbox lives in an outside messaging service that this build does not include, so
 * there are never unread messages.
 */
public final class InboxUtils {

    private InboxUtils() {
    }

    public static int getUnreadCount() {
        return 0;
    }
}
