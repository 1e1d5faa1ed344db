package via.rider.eventbus.event;

/**
 * Posted while a dropoff is being set, to block other input.
 */
public class SetDropoffBlockingEvent {
}
