/*
 * Reports the outcome of validating an external login through three independent optional parts: an
 * existing rider account, details for a new rider account, and an error. Jackson fills all three
 * by their snake_case keys through the constructor. Any part left null is omitted when the object
 * is written back to JSON.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.account.ExistingUser;
import via.rider.frontend.booking.account.NewUserDetails;
import via.rider.frontend.booking.ride.RideError;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/external_login/validate: a known rider to sign in, or the details of a
 * new one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalLoginResponse extends BaseResponse {
    private final ExistingUser existingRiderAccount;
    private final NewUserDetails newRiderAccount;
    private final RideError error;

    /**
     * Any combination of the three may arrive, including all of them null. The constructor checks
     * none of them, so readers test each getter for null before use.
     */
    @JsonCreator
    public ExternalLoginResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("existing_rider_account") final ExistingUser existingRiderAccount,
                                 @JsonProperty("new_rider_account") final NewUserDetails newRiderAccount,
                                 @JsonProperty("error") final RideError error) {
        super(uuid);
        this.existingRiderAccount = existingRiderAccount;
        this.newRiderAccount = newRiderAccount;
        this.error = error;
    }

    @JsonProperty("existing_rider_account")
    public ExistingUser getExistingRiderAccount() {
        return existingRiderAccount;
    }

    @JsonProperty("new_rider_account")
    public NewUserDetails getNewRiderAccount() {
        return newRiderAccount;
    }

    @JsonProperty("error")
    public RideError getError() {
        return error;
    }
}
