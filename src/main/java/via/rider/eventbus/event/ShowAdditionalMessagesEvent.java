package via.rider.eventbus.event;

/**
 * Posted to show the additional ride messages.
 */
public class ShowAdditionalMessagesEvent {
}
