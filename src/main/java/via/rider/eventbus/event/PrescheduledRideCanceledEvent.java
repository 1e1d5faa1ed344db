package via.rider.eventbus.event;

/**
 * Posted when a prescheduled ride has been canceled.
 */
public class PrescheduledRideCanceledEvent {
}
