package via.rider.eventbus.event;

/**
 * Posted when no driver is available, with the message to show.
 */
public class NoAvailableDriverEvent {

    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
