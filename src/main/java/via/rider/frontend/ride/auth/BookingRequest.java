package via.rider.frontend.ride.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.RiderIdentity;

/**
 * The stored credentials sent as "whos_asking" with every rider call: the rider id and the auth
 * token the server issued at login, sign-up or external login.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BookingRequest extends RiderIdentity {
    private final String authToken;

    @JsonCreator
    public BookingRequest(@JsonProperty("id") final Long id,
                          @JsonProperty("auth_token") final String authToken) {
        super(id);
        this.authToken = authToken;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return authToken;
    }
}
