/*
 * Plain JUnit checks of two trackers. ActionTracker notifies its observers once all started
 * actions are complete. The DurationTracker singleton times named events from saveStartTime.
 */
package via.rider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TrackersTest {

    @Test
    public void actionTrackerNotifiesOnceWhenAllStartedActionsAreDone() {
        ActionTracker tracker = new ActionTracker();
        AtomicInteger notified = new AtomicInteger();
        // "a" is listed twice, yet one completeAction("a") together with "b" finishes the batch.
        tracker.startActions(Arrays.asList("a", "b", "a"));
        // The observer is added after startActions and still sees the end of this batch.
        tracker.addObserver((o, arg) -> notified.incrementAndGet());

        tracker.completeAction("a");
        assertEquals(0, notified.get());
        assertTrue(tracker.isActionCompleted("a"));
        assertFalse(tracker.isActionCompleted("b"));
        tracker.completeAction("b");
        assertEquals(1, notified.get());
        // observers were removed: the next batch does not reach them
        tracker.startActions(Collections.singletonList("c"));
        tracker.completeAction("c");
        assertEquals(1, notified.get());
    }

    @Test
    public void durationTrackerCapsAtTheDefaultAndKnowsUnstartedEvents() throws Exception {
        DurationTracker tracker = DurationTracker.getInstance();
        // An event that was never started has no elapsed time, and its text is the default, 150.0.
        assertNull(tracker.getElapsedSeconds("never started"));
        assertEquals("150.0", tracker.getDurationText("never started"));
        tracker.saveStartTime("booking");
        // Sleeping 20 ms makes sure at least 0.02 s have passed, the lower bound checked below.
        Thread.sleep(20);
        double elapsed = tracker.getElapsedSeconds("booking");
        assertTrue(elapsed >= 0.02 && elapsed < 150);
        assertTrue(Double.parseDouble(tracker.getDurationText("booking")) < 150);
    }
}
