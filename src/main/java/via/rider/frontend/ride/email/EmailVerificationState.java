/*
 * Pairs the rider's email verification state, an EmailVerificationState from the booking.account
 * package, with a warning title, and converts to and from JSON through the annotated constructor
 * and getters.
 */
package via.rider.frontend.ride.email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The rider's email verification: its state and the warning shown while it is not verified.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmailVerificationState implements Serializable {
    /**
     * Fully qualified because that type shares this class's simple name; an unqualified
     * EmailVerificationState here would mean this class itself.
     */
    private final via.rider.frontend.booking.account.EmailVerificationState state;
    private final String warningTitle;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") final via.rider.frontend.booking.account.EmailVerificationState state,
                                  @JsonProperty("warning_title") final String warningTitle) {
        this.state = state;
        this.warningTitle = warningTitle;
    }

    @JsonProperty("state")
    public via.rider.frontend.booking.account.EmailVerificationState getState() {
        return state;
    }

    @JsonProperty("warning_title")
    public String getWarningTitle() {
        return warningTitle;
    }
}
