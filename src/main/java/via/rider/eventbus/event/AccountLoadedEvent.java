package via.rider.eventbus.event;

/**
 * Posted (sticky) once the rider account has been loaded.
 */
public class AccountLoadedEvent {
}
