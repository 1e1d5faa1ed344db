/*
 * Asks for prescheduled rides in a window given by two boxed timestamps. Jackson binds them by key
 * name through the creator and leaves a null bound out when writing.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/prescheduled/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescheduledRidesRequest extends BaseRiderRequest {
    /**
     * Both bounds are boxed, so either may be null, and nothing here checks that from_ts is at
     * most to_ts.
     */
    private final Long fromTs;
    private final Long toTs;

    @JsonCreator
    public PrescheduledRidesRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                    @JsonProperty("city_id") final Long cityId,
                                    @JsonProperty("client_details") final ClientDetails clientDetails,
                                    @JsonProperty("from_ts") final Long fromTs,
                                    @JsonProperty("to_ts") final Long toTs) {
        // The shared rider fields are set by BaseRiderRequest before the window bounds.
        super(whosAsking, cityId, clientDetails);
        this.fromTs = fromTs;
        this.toTs = toTs;
    }

    @JsonProperty("from_ts")
    public Long getFromTs() {
        return fromTs;
    }

    @JsonProperty("to_ts")
    public Long getToTs() {
        return toTs;
    }
}
