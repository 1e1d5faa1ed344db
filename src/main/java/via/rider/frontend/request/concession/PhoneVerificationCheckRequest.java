/*
 * Sends the typed verification code together with the phone it was sent to. The body is immutable,
 * bound by name through the Jackson creator and written through getters with nulls left out.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/phone/verification/check: the phone and the code the rider typed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PhoneVerificationCheckRequest extends BaseRiderRequest {
    private final PhoneDetails phone;
    /**
     * Kept as a String, so leading zeros in the code survive; for example "0123" stays as typed,
     * where a numeric type would drop the zero.
     */
    private final String code;

    @JsonCreator
    public PhoneVerificationCheckRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                         @JsonProperty("city_id") final Long cityId,
                                         @JsonProperty("client_details") final ClientDetails clientDetails,
                                         @JsonProperty("phone") final PhoneDetails phone,
                                         @JsonProperty("code") final String code) {
        // The phone key and the PhoneDetails type match PhoneValidateRequest, so both bodies nest
        // the phone the same way.
        super(whosAsking, cityId, clientDetails);
        this.phone = phone;
        this.code = code;
    }

    @JsonProperty("phone")
    public PhoneDetails getPhone() {
        return phone;
    }

    @JsonProperty("code")
    public String getCode() {
        return code;
    }
}
