/*
 * Records the welcome screen being shown; its source is the value string of the DeeplinkAction
 * passed in.
 */
package via.rider.analytics.event.signup;

import androidx.annotation.NonNull;

import via.rider.analytics.Event;
import via.rider.analytics.model.DeeplinkAction;

public class WelcomeScreenImpressionEvent extends Event {
    public WelcomeScreenImpressionEvent(@NonNull DeeplinkAction action) {
        getProperties().put("source", action.getValue());
    }

    @Override
    public String getName() {
        return "welcome_screen_impression";
    }
}
