/*
 * Request body adding a single email string to the common rider fields, written and read under the
 * key email.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/password/forgot.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PasswordForgotRequest extends BaseRiderRequest {
    /**
     * Not validated here: any string, including an empty one, is sent as given. A null email
     * leaves the body with only the common fields.
     */
    private final String email;

    @JsonCreator
    public PasswordForgotRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("email") final String email) {
        super(whosAsking, cityId, clientDetails);
        this.email = email;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }
}
