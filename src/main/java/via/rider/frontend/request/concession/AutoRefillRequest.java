/*
 * Serializes the auto-refill toggle. Three shared values go to BaseRiderRequest and do_auto_refill
 * is held here, and NON_NULL omits the key when the value is null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/credit/autorefill.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutoRefillRequest extends BaseRiderRequest {
    /**
     * A boxed Boolean has three states: true, false, or null, and null leaves the key out of the
     * JSON.
     */
    private final Boolean doAutoRefill;

    @JsonCreator
    public AutoRefillRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                             @JsonProperty("city_id") final Long cityId,
                             @JsonProperty("client_details") final ClientDetails clientDetails,
                             @JsonProperty("do_auto_refill") final Boolean doAutoRefill) {
        super(whosAsking, cityId, clientDetails);
        this.doAutoRefill = doAutoRefill;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it must handle null first.
     */
    @JsonProperty("do_auto_refill")
    public Boolean isDoAutoRefill() {
        return doAutoRefill;
    }
}
