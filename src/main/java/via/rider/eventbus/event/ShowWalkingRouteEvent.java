package via.rider.eventbus.event;

/**
 * Posted to show the walking route to the pickup.
 */
public class ShowWalkingRouteEvent {
}
