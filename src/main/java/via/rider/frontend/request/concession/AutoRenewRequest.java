/*
 * Serializes the subscription auto-renew toggle. Three shared values go to BaseRiderRequest and
 * auto_renew is held here, and NON_NULL omits the key when the value is null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/subscription/auto_renew.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutoRenewRequest extends BaseRiderRequest {
    /**
     * Boxed, so the body can say on, off, or nothing at all; null drops the key.
     */
    private final Boolean autoRenew;

    @JsonCreator
    public AutoRenewRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("auto_renew") final Boolean autoRenew) {
        super(whosAsking, cityId, clientDetails);
        this.autoRenew = autoRenew;
    }

    /**
     * Returns the boxed value, so unboxing a null result throws.
     */
    @JsonProperty("auto_renew")
    public Boolean isAutoRenew() {
        return autoRenew;
    }
}
