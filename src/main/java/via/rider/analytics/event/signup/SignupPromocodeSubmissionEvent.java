/*
 * Records a promo code submitted during signup by its identifier, stored as given, so null is kept
 * as a null value.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;

public class SignupPromocodeSubmissionEvent extends Event {
    public SignupPromocodeSubmissionEvent(String promocodeId) {
        getProperties().put("promocode_id", promocodeId);
    }

    @Override
    public String getName() {
        return "signup_promocode_submission_click";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
