/*
 * Stand-in for a message of the in-app inbox SDK (see MessageInbox): its title, body, delivery time
 * and whether the rider has read it.
 */
package via.rider.standin.inbox;

public final class InboxMessage {

    private final String id;
    private final String title;
    private final String body;
    private final long deliveredAt;
    private volatile boolean read;

    InboxMessage(String id, String title, String body, long deliveredAt) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.deliveredAt = deliveredAt;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getDeliveredAt() {
        return deliveredAt;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }
}
