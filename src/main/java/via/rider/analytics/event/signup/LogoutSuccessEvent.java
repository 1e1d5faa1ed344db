/*
 * Records a finished logout and its reason: automatic, manual, or an auth error from a named API
 * call.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class LogoutSuccessEvent extends Event {
    public enum LogoutType {
        Auto,
        Manual;
    }

    /**
     * A null type matches neither branch and leaves the event with no reason key.
     */
    public LogoutSuccessEvent(LogoutType logoutType) {
        if (logoutType == LogoutType.Auto) {
            getProperties().put("logout_reason", "auto_logout");
        } else if (logoutType == LogoutType.Manual) {
            getProperties().put("logout_reason", "manual_logout");
        }
    }

    /**
     * Auth-error logouts also record which API call failed.
     */
    public LogoutSuccessEvent(String method) {
        getProperties().put("logout_reason", "auth_error");
        getProperties().put("api_call", method);
    }

    /**
     * With no argument, the logout counts as manual.
     */
    public LogoutSuccessEvent() {
        this(LogoutType.Manual);
    }

    @Override
    public String getName() {
        return "logout_success";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
