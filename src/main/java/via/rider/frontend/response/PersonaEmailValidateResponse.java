/*
 * Reports whether a persona email passed validation, with an optional message; the uuid goes to
 * the base response and Jackson builds the object through the annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/persona/validate_email.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaEmailValidateResponse extends BaseResponse {
    /**
     * A primitive, so it is never null and is always written; if the JSON lacks valid, Jackson's
     * default settings pass false to the constructor.
     */
    private final boolean valid;
    private final String message;

    @JsonCreator
    public PersonaEmailValidateResponse(@JsonProperty("uuid") final String uuid,
                                        @JsonProperty("valid") final boolean valid,
                                        @JsonProperty("message") final String message) {
        super(uuid);
        this.valid = valid;
        this.message = message;
    }

    @JsonProperty("valid")
    public boolean isValid() {
        return valid;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
