package via.rider.analytics.events.timetable;

/**
 * Analytics of the public transport timetable.
 */
public final class TimetableAnalytics {

    private TimetableAnalytics() {
    }

    /** Told what the rider does with a timetable. */
    public interface Listener {
    }
}
