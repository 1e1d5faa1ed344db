package via.rider.frontend.booking.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.auth.SignInResult;
import via.rider.frontend.ride.auth.BookingRequest;

/**
 * A rider the external login found: the credentials to sign in with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExistingUser extends SignInResult {
    @JsonCreator
    public ExistingUser(@JsonProperty("whos_asking") final BookingRequest whosAsking) {
        super(whosAsking);
    }
}
