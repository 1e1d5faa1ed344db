/*
 * Serializes the account-creation body with the same layout as AccountAvailabilityRequest. The
 * three shared values go to BaseRiderRequest, rider_info and pickup are held here, and NON_NULL
 * leaves out any null property. The @JsonCreator constructor maps each snake_case key back to its
 * parameter, so Jackson can also build the body from JSON.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/create: the new rider's details and where they are.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountCreateRequest extends BaseRiderRequest {
    /**
     * Final and set only in the constructor, so a body cannot be edited after it is built.
     */
    private final AccountProfileRequest riderInfo;
    private final GeoPoint pickup;

    @JsonCreator
    public AccountCreateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("rider_info") final AccountProfileRequest riderInfo,
                                @JsonProperty("pickup") final GeoPoint pickup) {
        super(whosAsking, cityId, clientDetails);
        this.riderInfo = riderInfo;
        this.pickup = pickup;
    }

    @JsonProperty("rider_info")
    public AccountProfileRequest getRiderInfo() {
        return riderInfo;
    }

    @JsonProperty("pickup")
    public GeoPoint getPickup() {
        return pickup;
    }
}
