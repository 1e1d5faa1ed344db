/*
 * Records a failed rider-info signup with the server's frontend error text.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;
import via.rider.infra.frontend.error.APIError;

public class SignupRiderInfoFailureEvent extends Event {
    public SignupRiderInfoFailureEvent(APIError error) {
        // error must not be null, or this throws NullPointerException.
        getProperties().put("error_message", error.getFrontendError());
    }

    @Override
    public String getName() {
        return "signup_rider_info_failure";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
