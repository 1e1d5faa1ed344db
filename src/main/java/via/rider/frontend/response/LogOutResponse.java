/*
 * Confirms a logout with no payload of its own. Jackson builds it from the uuid alone, which goes
 * straight to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/logout.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LogOutResponse extends BaseResponse {
    @JsonCreator
    public LogOutResponse(@JsonProperty("uuid") final String uuid) {
        super(uuid);
    }
}
