/*
 * Reply to re-sending the email verification message, carrying an EmailVerificationState beside
 * the uuid. Jackson builds it through the constructor and omits the state on output when it is
 * null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/email/verification/resend.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResendEmailResponse extends BaseResponse {
    /**
     * Stored as the same reference Jackson passed in, with no check, so a reply without
     * email_verification_state leaves it null.
     */
    private final via.rider.frontend.ride.email.EmailVerificationState emailVerificationState;

    @JsonCreator
    public ResendEmailResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("email_verification_state") final via.rider.frontend.ride.email.EmailVerificationState emailVerificationState) {
        super(uuid);
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public via.rider.frontend.ride.email.EmailVerificationState getEmailVerificationState() {
        return emailVerificationState;
    }
}
