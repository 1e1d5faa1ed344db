package via.rider.eventbus.event;

/**
 * Posted when the support button is tapped; subscribers of the in-ride support button hear it too.
 */
public class SupportButtonClickEvent extends InRideSupportButtonClickEvent {
}
