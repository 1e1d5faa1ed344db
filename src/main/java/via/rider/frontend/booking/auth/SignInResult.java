/*
 * Jackson model wrapping the BookingRequest sent under "whos_asking", which is omitted on output
 * when null. ExistingUser extends it and adds no fields, so both serialize to the same shape.
 */
package via.rider.frontend.booking.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.ride.auth.BookingRequest;

/**
 * The outcome of a sign-in: the credentials the server issued.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignInResult implements Serializable {
    private final BookingRequest whosAsking;

    @JsonCreator
    public SignInResult(@JsonProperty("whos_asking") final BookingRequest whosAsking) {
        this.whosAsking = whosAsking;
    }

    @JsonProperty("whos_asking")
    public BookingRequest getWhosAsking() {
        return whosAsking;
    }
}
