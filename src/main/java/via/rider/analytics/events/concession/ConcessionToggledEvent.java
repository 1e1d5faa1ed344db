/*
 * Builds the "concession_toggled" analytics event of type UserPreference, with the toggle's new
 * state as a string and the ride phase given by the caller.
 */
package via.rider.analytics.events.concession;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

/**
 * Logged when the rider turns the concession toggle on or off.
 */
public class ConcessionToggledEvent extends Event {
    public ConcessionToggledEvent(boolean enabled, String phase) {
        putProperty("enabled", AnalyticsUtils.booleanToString(enabled));
        // The phase is stored as passed, with no check on its value.
        putProperty("ride_phase", phase);
    }

    @Override
    public String getName() {
        return "concession_toggled";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.UserPreference.toString();
    }
}
