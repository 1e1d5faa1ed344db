/*
 * Forwards analytics records to AnalyticsLogger through one lazily created shared instance.
 * logEvent reads an Event's name, type string and property map and sends them as a custom event,
 * while the two report methods send fixed-name error records whose properties come from
 * errorProperties.
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    public void logEvent(Event event) {
        String eventTypeString = event.getEventType();
        // Enum valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other string; a null type string is passed on as null.
        MParticle.EventType eventType = eventTypeString != null ? MParticle.EventType.valueOf(eventTypeString) : null;
        AnalyticsLogger.logCustomEvent(event.getName(), eventType, event.getProperties());
    }

    /**
     * A proposal the rider accepted was refused by the server.
     */
    public void reportAcceptProposalError(APIError error) {
        AnalyticsLogger.logCustomProperty("accept_proposal_error", MParticle.EventType.Other, errorProperties(error));
    }

    /**
     * A request of the screen failed.
     */
    public void reportError(APIError error) {
        AnalyticsLogger.logCustomProperty("request_error", MParticle.EventType.Other, errorProperties(error));
    }

    /**
     * A null error still yields both keys with the text null, and a non-null error whose message
     * is null gets the same text through String.valueOf.
     */
    private static Map<String, String> errorProperties(APIError error) {
        Map<String, String> properties = new HashMap<>();
        properties.put("error_type", error != null ? error.getClass().getSimpleName() : "null");
        properties.put("error_message", error != null ? String.valueOf(error.getMessage()) : "null");
        return properties;
    }
}
