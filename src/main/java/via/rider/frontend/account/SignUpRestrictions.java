/*
 * Carries sign-up restrictions read from JSON: two flags and an optional wrapped announcement,
 * each exposed through an annotated getter.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SignUpRestrictions {
    /**
     * Being a primitive, this flag is never null, so NON_NULL still writes it; when the flag is
     * absent from input it is read as false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("disable_via_login")
    private boolean disableViaLogin;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("disable_via_signup")
    private boolean disableViaSignUp;

    /**
     * Only this field can be null, so NON_NULL leaves it out of output when no announcement was
     * given.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("block_signup_announcement")
    private AnnouncementWrapper blockSignUpAnnoncement;

    @JsonCreator
    public SignUpRestrictions(@JsonProperty("disable_via_login") final boolean disableViaLogin,
                              @JsonProperty("disable_via_signup") final boolean disableViaSignUp,
                              @JsonProperty("block_signup_announcement") final AnnouncementWrapper blockSignUpAnnoncement) {
        this.disableViaLogin = disableViaLogin;
        this.disableViaSignUp = disableViaSignUp;
        this.blockSignUpAnnoncement = blockSignUpAnnoncement;
    }

    /**
     * Returns the wrapper, not the announcement itself; the announcement comes from its
     * getAnnouncement and may be null even when the wrapper is not.
     */
    public @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("block_signup_announcement") AnnouncementWrapper getBlockSignUpAnnouncement() {
        return blockSignUpAnnoncement;
    }

    public @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("disable_via_login") boolean isDisableViaLogin() {
        return disableViaLogin;
    }

    public @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("disable_via_signup") boolean isDisableViaSignUp() {
        return disableViaSignUp;
    }
}
