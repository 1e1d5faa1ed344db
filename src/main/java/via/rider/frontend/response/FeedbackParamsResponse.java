/*
 * Gives the feedback-params answer a type of its own, with exactly the constructor arguments of
 * PostRideDataResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.RideFeedbackOptions;

/**
 * Answer of /ops/rider/ride/feedbackparams.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FeedbackParamsResponse extends PostRideDataResponse {
    /**
     * Jackson matches these arguments by key, but the super call is positional. The order uuid,
     * rideId, title, feedbackOptions, tippingOptions must be kept so each value lands in the right
     * parent field.
     */
    @JsonCreator
    public FeedbackParamsResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("ride_id") final Long rideId,
                                  @JsonProperty("title") final String title,
                                  @JsonProperty("feedback_options") final RideFeedbackOptions feedbackOptions,
                                  @JsonProperty("tipping_options") final List<TipOption> tippingOptions) {
        super(uuid, rideId, title, feedbackOptions, tippingOptions);
    }
}
