/*
 * Records start times by event name in a process-wide singleton and reports the seconds elapsed
 * since then. getDurationText returns the elapsed seconds as text when under 150, and otherwise
 * returns 150.
 */
package via.rider.config;

import java.util.ArrayList;
import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;

public class DurationTracker {
    private static final ViaLogger logger = ViaLogger.getLogger(DurationTracker.class);

    /**
     * Cap in seconds for the text that getDurationText returns.
     */
    private static final Double defaultDuration = 150.0;

    private static DurationTracker instance = null;

    private HashMap<String, Long> startTimes;

    private DurationTracker() {
        startTimes = new HashMap<>();

        new ArrayList<>();
    }

    public static DurationTracker getInstance() {
        if (instance == null) {
            instance = new DurationTracker();
        }
        return instance;
    }

    public String getDurationText(String eventName) {

        Double seconds = getElapsedSeconds(eventName);
        // For example, 12.5 seconds gives "12.5", while 200 seconds or an event that was never
        // started gives "150.0".
        if (seconds != null && (defaultDuration == null || seconds < defaultDuration)) {
            return String.valueOf(seconds);
        }
        if (defaultDuration != null) {
            return defaultDuration.toString();
        }
        return null;
    }

    public void saveStartTime(String eventName) {
        logger.debug("saveDurationStartTime(): eventName=" + eventName + " System.currentTimeMillis()=" + System.currentTimeMillis());
        // A second call for the same name replaces the earlier start time.
        startTimes.put(eventName, System.currentTimeMillis());
    }

    public Double getElapsedSeconds(String eventName) {

        Long startTime = startTimes.get(eventName);
        Long endTime = System.currentTimeMillis();

        if (startTime != null && endTime != null) {
            // Converts milliseconds to seconds, so 2500 ms gives 2.5. The result is null when the
            // event was never started.
            return (endTime - startTime) / 1000.0;
        }
        return null;
    }
}
