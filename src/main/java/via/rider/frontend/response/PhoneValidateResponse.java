/*
 * Reports a yes-or-no phone validation result next to the request uuid; because valid is a
 * primitive it is always written, even under NON_NULL, and a missing key reads as false with
 * Jackson's default settings.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/phone/validate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PhoneValidateResponse extends BaseResponse {
    private final boolean valid;

    @JsonCreator
    public PhoneValidateResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("valid") final boolean valid) {
        super(uuid);
        this.valid = valid;
    }

    @JsonProperty("valid")
    public boolean isValid() {
        return valid;
    }
}
