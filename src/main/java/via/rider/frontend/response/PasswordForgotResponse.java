/*
 * Carries the reply to a forgotten-password request: the uuid goes to the base response and a
 * single message string is kept. Jackson builds it through the annotated constructor and leaves
 * the message out of the output when it is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/password/forgot.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PasswordForgotResponse extends BaseResponse {
    private final String message;

    @JsonCreator
    public PasswordForgotResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("message") final String message) {
        super(uuid);
        this.message = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
