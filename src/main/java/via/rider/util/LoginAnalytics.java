/*
 * Turns a successful login into one analytics event, "login_success", that carries the login
 * method and the user id as string properties.
 */
package via.rider.util;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.LoginMethod;

public final class LoginAnalytics {

    private LoginAnalytics() {
    }

    /**
     * Reports a successful login and how it was made.
     */
    public static void log(LoginMethod method, String email, String userId) {
        Map<String, String> properties = new HashMap<>();
        // The method's enum constant name in lower case, using the device's default locale; a null
        // method throws here.
        properties.put("login_method", method.name().toLowerCase());
        properties.put("user_id", userId);
        AnalyticsLogger.logCustomProperty("login_success", MParticle.EventType.Transaction, properties);
    }
}
