/*
 * Sign-up info Next step with no properties, logged as a Transaction event.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class SignUpInfoNextEvent extends Event {
    @Override
    public String getName() {
        return "sign_up_info_next";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
