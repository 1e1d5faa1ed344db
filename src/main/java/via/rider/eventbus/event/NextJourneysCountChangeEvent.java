package via.rider.eventbus.event;

/**
 * Posted when the number of upcoming (prescheduled) journeys changes.
 */
public class NextJourneysCountChangeEvent {

    private final int count;

    public NextJourneysCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
