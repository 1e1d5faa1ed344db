package via.rider.eventbus.event;

/**
 * Posted (sticky) while the pass offer is shown.
 */
public class ViaPassEvent {
}
