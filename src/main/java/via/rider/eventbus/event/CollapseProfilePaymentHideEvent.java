package via.rider.eventbus.event;

/**
 * Posted to hide the collapsed profile and payment view.
 */
public class CollapseProfilePaymentHideEvent {
}
