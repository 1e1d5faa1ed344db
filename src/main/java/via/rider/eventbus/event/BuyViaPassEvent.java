package via.rider.eventbus.event;

/**
 * Posted when the rider asks to buy a pass.
 */
public class BuyViaPassEvent {
}
