/*
 * Wraps one PhoneDetails object next to the shared rider fields. Jackson nests it under the phone
 * key in both directions and leaves it out when null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/phone/validate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PhoneValidateRequest extends BaseRiderRequest {
    /**
     * Kept as the very object passed in; no copy is made here.
     */
    private final PhoneDetails phone;

    @JsonCreator
    public PhoneValidateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("phone") final PhoneDetails phone) {
        // The shared fields go to BaseRiderRequest before phone is set.
        super(whosAsking, cityId, clientDetails);
        this.phone = phone;
    }

    @JsonProperty("phone")
    public PhoneDetails getPhone() {
        return phone;
    }
}
