package via.rider.eventbus.event;

/**
 * Posted when the rider asks the driver to call.
 */
public class DriverCallEvent {
}
