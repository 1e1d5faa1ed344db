/*
 * Starts a phone verification. The body pairs a PhoneDetails value with a VerificationType; both
 * are read by the creator constructor beside the shared fields sent to BaseRiderRequest, and the
 * getters write them back when they are not null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/phone/verification/start.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VerificationStartRequest extends BaseRiderRequest {
    /**
     * A nested object kept whole; its own fields are defined by PhoneDetails.
     */
    private final PhoneDetails phone;
    /**
     * Stored exactly as Jackson builds it from verification_type; this class adds no default, so
     * when the key is absent the value is null.
     */
    private final VerificationType verificationType;

    @JsonCreator
    public VerificationStartRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                    @JsonProperty("city_id") final Long cityId,
                                    @JsonProperty("client_details") final ClientDetails clientDetails,
                                    @JsonProperty("phone") final PhoneDetails phone,
                                    @JsonProperty("verification_type") final VerificationType verificationType) {
        super(whosAsking, cityId, clientDetails);
        this.phone = phone;
        this.verificationType = verificationType;
    }

    @JsonProperty("phone")
    public PhoneDetails getPhone() {
        return phone;
    }

    @JsonProperty("verification_type")
    public VerificationType getVerificationType() {
        return verificationType;
    }
}
