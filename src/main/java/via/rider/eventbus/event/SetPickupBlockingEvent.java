package via.rider.eventbus.event;

/**
 * Posted while a pickup is being set, to block other input.
 */
public class SetPickupBlockingEvent {
}
