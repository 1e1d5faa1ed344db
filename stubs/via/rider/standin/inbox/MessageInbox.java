/*
 * Stand-in for the in-app inbox SDK (an outside messaging service these machines can't reach): the
 * device's inbox of messages the operator's campaigns sent, kept in memory. Messages arrive through
 * deliver (the campaign server's side), newest first; reading one marks it read.
 */
package via.rider.standin.inbox;

import java.util.ArrayList;
import java.util.List;

public final class MessageInbox {

    private static final MessageInbox INSTANCE = new MessageInbox();

    private final List<InboxMessage> messages = new ArrayList<>();
    private long nextId = 1;

    private MessageInbox() {
    }

    public static MessageInbox getInstance() {
        return INSTANCE;
    }

    /** A message a campaign sends to this device's inbox, unread until the rider opens it. */
    public synchronized InboxMessage deliver(String title, String body) {
        InboxMessage message = new InboxMessage(String.valueOf(nextId++), title, body, System.currentTimeMillis());
        messages.add(0, message);
        return message;
    }

    /** The messages, newest first. */
    public synchronized List<InboxMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getUnreadCount() {
        int unread = 0;
        for (InboxMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }
}
