/*
 * Records the rider-info signup screen being shown and whether the rider arrived from a deep link.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

public class SignUpRiderInfoEvent extends Event {
    public SignUpRiderInfoEvent(boolean isDeeplink) {
        getProperties().put("is_deeplink", AnalyticsUtils.booleanToString(isDeeplink));
    }

    @Override
    public String getName() {
        return "sign_up_rider_info";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
