/*
 * Runs one live support action. action_id and an optional ride_id are read by the creator
 * constructor beside the shared fields passed to BaseRiderRequest, and the getters write them back
 * when they are not null.
 */
package via.rider.frontend.request.concession.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.request.concession.BaseRiderRequest;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/live_support/action/execute.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionExecuteRequest extends BaseRiderRequest {
    /**
     * A String id, passed on as received; it is not matched against any list of actions here.
     */
    private final String actionId;
    /**
     * May be null, in which case ride_id is omitted from the output.
     */
    private final Long rideId;

    @JsonCreator
    public SupportActionExecuteRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                       @JsonProperty("city_id") final Long cityId,
                                       @JsonProperty("client_details") final ClientDetails clientDetails,
                                       @JsonProperty("action_id") final String actionId,
                                       @JsonProperty("ride_id") final Long rideId) {
        super(whosAsking, cityId, clientDetails);
        this.actionId = actionId;
        this.rideId = rideId;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return actionId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
