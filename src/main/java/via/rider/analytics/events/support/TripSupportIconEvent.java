/*
 * Builds the analytics event for the trip support icon from two values. The icon state passes
 * through as given, and the proxy flag becomes "yes" or "no" through AnalyticsUtils.
 */
package via.rider.analytics.events.support;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

/**
 * Logged when the trip support icon is first shown, with its state.
 */
public class TripSupportIconEvent extends Event {
    public TripSupportIconEvent(String iconState, boolean googleProxyEnabled) {
        putProperty("icon_state", iconState);
        // For example, true is reported as "yes" and false as "no".
        putProperty("google_proxy_enabled", AnalyticsUtils.booleanToString(googleProxyEnabled));
    }

    @Override
    public String getName() {
        return "trip_support_icon";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
