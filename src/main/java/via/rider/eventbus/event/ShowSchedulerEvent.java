package via.rider.eventbus.event;

/**
 * Posted to show the ride scheduler.
 */
public class ShowSchedulerEvent {
}
