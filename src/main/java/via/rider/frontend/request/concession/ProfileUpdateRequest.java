/*
 * Sends a full rider profile next to the shared rider fields, reusing the account-creation request
 * type as its payload nested under rider_profile.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/profile/update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileUpdateRequest extends BaseRiderRequest {
    /**
     * Written fully qualified because that type is not imported. The object is kept as passed in
     * and written as a nested JSON object, or left out when null.
     */
    private final via.rider.frontend.account.AccountCreateRequest riderProfile;

    @JsonCreator
    public ProfileUpdateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("rider_profile") final via.rider.frontend.account.AccountCreateRequest riderProfile) {
        // Only the shared fields go to the superclass; the profile is stored here.
        super(whosAsking, cityId, clientDetails);
        this.riderProfile = riderProfile;
    }

    @JsonProperty("rider_profile")
    public via.rider.frontend.account.AccountCreateRequest getRiderProfile() {
        return riderProfile;
    }
}
