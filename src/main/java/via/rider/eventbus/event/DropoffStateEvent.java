package via.rider.eventbus.event;

/**
 * Posted when the dropoff becomes set or unset.
 */
public class DropoffStateEvent {

    private final boolean dropoffSet;

    public DropoffStateEvent(boolean dropoffSet) {
        this.dropoffSet = dropoffSet;
    }

    public boolean isDropoffSet() {
        return dropoffSet;
    }
}
