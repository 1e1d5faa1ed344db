package via.rider.eventbus.event;

/**
 * Posted when the in-ride support button is tapped.
 */
public class InRideSupportButtonClickEvent {
}
