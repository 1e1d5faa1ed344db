package via.rider.eventbus.event;

/**
 * Posted to show the boarding pass.
 */
public class ShowBoardingPassEvent {
}
