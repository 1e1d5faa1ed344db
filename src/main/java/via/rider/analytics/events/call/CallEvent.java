package via.rider.analytics.events.call;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged when the rider accepts ("success") or declines ("fail") a phone call offered by the app.
 */
public class CallEvent extends Event {
    public CallEvent(String screen, String result, String phoneNumber) {
        putProperty("screen", screen);
        putProperty("result", result);
        putProperty("phone_number", phoneNumber);
    }

    @Override
    public String getName() {
        return "generic_call";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }
}
