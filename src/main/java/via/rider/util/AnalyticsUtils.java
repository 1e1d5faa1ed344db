package via.rider.util;

import com.analytics.core.model.interaction.InteractionType;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import c.e.a.a.e.g_2;
import core.analytics.events.model.types.UiEventType;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

/**
 * Short forms for the rider's interactions that the screens report to analytics: the kind of
 * interaction and the element (e.g. TAP on "ADD_PAYMENT_METHOD").
 */
public final class AnalyticsUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnalyticsUtils.class);

    private AnalyticsUtils() {
    }

    public static void logEvent(g_2 eventType, String element) {
        logInteraction(eventType.name(), element);
    }

    public static void logInteraction(InteractionType interactionType, String element) {
        logInteraction(interactionType.name(), element);
    }

    public static void logUiEvent(UiEventType uiEventType, String element) {
        logInteraction(uiEventType.name(), element);
    }

    /**
     * Location reports go to the fraud prevention SDK when the rider's configuration enables it;
     * here the report is only logged.
     */
    public static void reportLocation(String reason, boolean enabled) {
        if (enabled) {
            LOGGER.info(reason);
        }
    }

    public static void log(String reason, boolean enabled) {
        reportLocation(reason, enabled);
    }

    private static void logInteraction(String type, String element) {
        Map<String, String> properties = new HashMap<>();
        properties.put("interaction_type", type.toLowerCase());
        properties.put("element", element);
        AnalyticsLogger.logCustomProperty("ui_interaction", MParticle.EventType.Navigation, properties);
    }
}
