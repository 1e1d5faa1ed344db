/*
 * Records the login screen being shown and which screen led there, by the label of a
 * LoginScreenSource.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class LoginScreenImpressionEvent extends Event {
    public enum LoginScreenSource {
        Unavailable("N/A"),
        SignUpInfo("sign_up_info"),
        WelcomeScreen("welcome_screen"),
        ForgotPassword("signup_forgot_password_click");

        private final String label;

        LoginScreenSource(String label) {
            this.label = label;
        }
    }

    /**
     * source must not be null, since reading its label would throw NullPointerException;
     * Unavailable covers an unknown origin.
     */
    public LoginScreenImpressionEvent(LoginScreenSource source) {
        getProperties().put("source", source.label);
    }

    @Override
    public String getName() {
        return "login_screen_impression";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
