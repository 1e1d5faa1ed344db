/*
 * Sends an account_created analytics event whose properties are the account action, lower-cased,
 * and the user id.
 */
package via.rider.util;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.AccountAction;

public final class TrackingUtils {

    private TrackingUtils() {
    }

    /**
     * Reports a new account.
     */
    public static void trackSignup(AccountAction action, String email, String userId) {
        Map<String, String> properties = new HashMap<>();
        properties.put("account_action", action.name().toLowerCase());
        properties.put("user_id", userId);
        // Sent as a Transaction event type; a null userId goes into the HashMap as a null value.
        AnalyticsLogger.logCustomProperty("account_created", MParticle.EventType.Transaction, properties);
    }
}
