package via.rider.eventbus.event;

/**
 * Posted when the user inactivity dialog has been hidden.
 */
public class UserInactivityDialogHiddenEvent {
}
