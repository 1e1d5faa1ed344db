package via.rider.eventbus.event;

/**
 * Posted when the rider asks to buy more rides.
 */
public class BuyMoreRidesEvent {
}
