/*
 * Request body carrying an old and a new password string on top of the common rider fields, each
 * under its own snake_case key.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/password/change.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PasswordChangeRequest extends BaseRiderRequest {
    /**
     * Both strings are passed through unchanged: nothing here compares them, checks their length
     * or rejects an empty value. Only a null is left out of the JSON.
     */
    private final String oldPassword;
    private final String newPassword;

    /**
     * Argument order matters to Java callers: old comes before new. Both are plain Strings, so
     * swapping them still compiles.
     */
    @JsonCreator
    public PasswordChangeRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("old_password") final String oldPassword,
                                 @JsonProperty("new_password") final String newPassword) {
        super(whosAsking, cityId, clientDetails);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @JsonProperty("old_password")
    public String getOldPassword() {
        return oldPassword;
    }

    @JsonProperty("new_password")
    public String getNewPassword() {
        return newPassword;
    }
}
