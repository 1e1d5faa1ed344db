/*
 * Records a request for a verification code: whether the rider triggered it, how the code is
 * delivered and where the flow started.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.frontend.entity.verification.VerificationType;

public class RequestSmsVerificationCodeEvent extends Event {
    public RequestSmsVerificationCodeEvent(boolean triggeredByRider, VerificationType type, String verificationOrigin) {
        getProperties().put("triggered_by_user", AnalyticsUtils.booleanToString(triggeredByRider));
        // Any type but SMS, null included, is reported as call.
        getProperties().put("verification_type", VerificationType.SMS.equals(type) ? "sms" : "call");
        // Stored as given, so a null origin is kept as a null value.
        getProperties().put("verification_origin", verificationOrigin);
    }

    @Override
    public String getName() {
        return "request_sms_verification_code";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }
}
