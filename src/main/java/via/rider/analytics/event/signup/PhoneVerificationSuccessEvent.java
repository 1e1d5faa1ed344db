/*
 * Records a successful phone verification and whether it came from editing the phone or from
 * signup.
 */
package via.rider.analytics.event.signup;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.Event;
import via.rider.model.VerificationFlow;

public class PhoneVerificationSuccessEvent extends Event {
    public PhoneVerificationSuccessEvent(@Nullable VerificationFlow flow) {
        // equals is called on the constant, so a null flow throws nothing and, like every flow but
        // EDIT_PROFILE, counts as signup.
        getProperties().put("verification_origin", VerificationFlow.EDIT_PROFILE.equals(flow) ? "edit_phone" : "signup");
    }

    @Override
    public String getName() {
        return "phone_verification_success";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
