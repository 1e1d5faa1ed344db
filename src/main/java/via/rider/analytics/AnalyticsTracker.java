package via.rider.analytics;

import com.mparticle.MParticle;

import via.rider.infra.analytics.AnalyticsLogger;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    /**
     * Lazy creation without synchronization; concurrent first calls may create more than one
     * instance.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    public void logEvent(Event event) {
        String eventTypeString = event.getEventType();
        // An unknown name makes valueOf throw IllegalArgumentException; null is passed on as a
        // null type.
        MParticle.EventType eventType = eventTypeString != null ? MParticle.EventType.valueOf(eventTypeString) : null;
        AnalyticsLogger.logCustomEvent(event.getName(), eventType, event.getProperties());
    }
}
