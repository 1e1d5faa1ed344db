/*
 * Records the outcome of entering a verification code: success or fail, who triggered it, the flow
 * it came from and the code typed.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.Event;
import via.rider.analytics.utils.AnalyticsUtils;
import via.rider.model.VerificationFlow;

public class SmsVerificationCodeResultEvent extends Event {
    public SmsVerificationCodeResultEvent(boolean isSuccess, boolean triggeredByRider, VerificationFlow origin, String code) {
        getProperties().put("triggered_by_rider", AnalyticsUtils.booleanToString(triggeredByRider));
        getProperties().put("result", isSuccess ? "success" : "fail");
        getProperties().put("verification_origin", getVerificationOrigin(origin));
        // The entered code is stored exactly as passed.
        getProperties().put("code_entered", code);
    }

    /**
     * Maps CREATE_PROFILE to signup and EDIT_PROFILE to edit; any other flow, or null, gives N/A.
     */
    private String getVerificationOrigin(VerificationFlow flow) {
        if (flow == VerificationFlow.CREATE_PROFILE) {
            return "signup";
        } else if (flow == VerificationFlow.EDIT_PROFILE) {
            return "edit";
        } else {
            return "N/A";
        }
    }

    @Override
    public String getName() {
        return "sms_verification_code_result";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
