package via.rider.eventbus.event;

/**
 * Posted when the rider asks for the prescheduling time slots.
 */
public class PrescheduleTimeslotsEvent {
}
