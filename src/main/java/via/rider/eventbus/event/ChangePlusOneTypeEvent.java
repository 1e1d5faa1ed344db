package via.rider.eventbus.event;

/**
 * Posted when the rider asks to change the passenger types.
 */
public class ChangePlusOneTypeEvent {
}
