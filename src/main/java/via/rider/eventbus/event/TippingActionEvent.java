package via.rider.eventbus.event;

/**
 * Asks the tipping view to expand or collapse.
 */
public enum TippingActionEvent {
    EXPAND, COLLAPSE
}
