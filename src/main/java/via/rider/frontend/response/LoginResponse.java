/*
 * Returns the login result as a BookingRequest bound from the key who_am_i, plus a message string,
 * with the uuid passed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/login: the rider's credentials and a message for the map.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponse extends BaseResponse {
    /**
     * The field is typed BookingRequest even though the key is who_am_i. Jackson binds by the
     * annotation key, so the JSON under it must match BookingRequest's properties.
     */
    private final BookingRequest whoAmI;
    private final String message;

    @JsonCreator
    public LoginResponse(@JsonProperty("uuid") final String uuid,
                         @JsonProperty("who_am_i") final BookingRequest whoAmI,
                         @JsonProperty("message") final String message) {
        super(uuid);
        this.whoAmI = whoAmI;
        this.message = message;
    }

    @JsonProperty("who_am_i")
    public BookingRequest getWhoAmI() {
        return whoAmI;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
