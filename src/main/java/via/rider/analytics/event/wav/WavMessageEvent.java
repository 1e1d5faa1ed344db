/*
 * Builds the "wav_message" analytics event of type Other, with two flags: whether the message was
 * shown and whether it was shown during sign-up, each turned into a string by AnalyticsUtils.
 */
package via.rider.analytics.event.wav;

import com.mparticle.MParticle;
import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;

/**
 * Logged when the rider is shown the wheelchair-accessible vehicle message.
 */
public class WavMessageEvent extends Event {
    public WavMessageEvent(boolean isShown, boolean isSignUp) {
        putProperty("is_shown", AnalyticsUtils.booleanToString(isShown));
        putProperty("is_sign_up", AnalyticsUtils.booleanToString(isSignUp));
    }

    @Override
    public String getName() {
        return "wav_message";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
