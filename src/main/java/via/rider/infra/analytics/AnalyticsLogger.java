package via.rider.infra.analytics;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Logs the app's custom analytics events (a name, an mParticle event type, Other when none is
 * given, and string properties) and hands each on to mParticle.
 */
public final class AnalyticsLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnalyticsLogger.class);

    private AnalyticsLogger() {
    }

    public static void logCustomEvent(String eventName) {
        logCustomEvent(eventName, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType) {
        logCustomEvent(eventName, eventType, Collections.emptyMap());
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType, Map<String, String> properties) {
        LOGGER.debug("ANALYTICS, " + eventName + " (" + eventType + "): " + properties);
        MParticle.getInstance().logEvent(eventName, eventType, properties);
    }

    /** An event with a single property. */
    public static void logCustomProperty(String eventName, String key, String value) {
        logCustomProperty(eventName, key, value, MParticle.EventType.Other);
    }

    /** An event with a single property. */
    public static void logCustomProperty(String eventName, String key, String value, MParticle.EventType eventType) {
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);
        logCustomEvent(eventName, eventType, properties);
    }

    public static void logCustomProperty(String eventName, MParticle.EventType eventType, Map<String, String> properties) {
        logCustomEvent(eventName, eventType, properties);
    }
}
