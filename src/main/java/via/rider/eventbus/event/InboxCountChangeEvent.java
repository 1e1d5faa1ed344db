package via.rider.eventbus.event;

/**
 * Posted when the number of unread inbox items changes.
 */
public class InboxCountChangeEvent {
}
