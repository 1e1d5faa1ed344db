/*
 * Requests feedback details for a ride and a chosen option. ride_id and option_id are read through
 * the creator constructor beside the shared fields passed to BaseRiderRequest, and the getters
 * write them back, skipping any that are null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/feedbackdetails.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideFeedbackDetailsRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * Kept as text, so option_id is passed on exactly as received, with no numeric parsing or
     * check.
     */
    private final String optionId;

    @JsonCreator
    public RideFeedbackDetailsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                      @JsonProperty("city_id") final Long cityId,
                                      @JsonProperty("client_details") final ClientDetails clientDetails,
                                      @JsonProperty("ride_id") final Long rideId,
                                      @JsonProperty("option_id") final String optionId) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.optionId = optionId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("option_id")
    public String getOptionId() {
        return optionId;
    }
}
