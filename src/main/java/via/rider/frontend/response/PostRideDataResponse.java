/*
 * Gathers the data shown after a ride: its id, a title, the feedback options and a list of tip
 * choices, with the uuid sent to the base response. Jackson builds it through the annotated
 * constructor and writes each field under its snake_case key, leaving out any that is null, so an
 * absent tipping list is simply not sent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.booking.ride.RideFeedbackOptions;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/post_ride_data/get: what the rating dialog shows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PostRideDataResponse extends BaseResponse {
    /**
     * The ride id is boxed, so a missing key yields null rather than zero.
     */
    private final Long rideId;
    private final String title;
    private final RideFeedbackOptions feedbackOptions;
    /**
     * Elements are TipOption objects from this same package; the list is kept by reference, not
     * copied.
     */
    private final List<TipOption> tippingOptions;

    @JsonCreator
    public PostRideDataResponse(@JsonProperty("uuid") final String uuid,
                                @JsonProperty("ride_id") final Long rideId,
                                @JsonProperty("title") final String title,
                                @JsonProperty("feedback_options") final RideFeedbackOptions feedbackOptions,
                                @JsonProperty("tipping_options") final List<TipOption> tippingOptions) {
        super(uuid);
        this.rideId = rideId;
        this.title = title;
        this.feedbackOptions = feedbackOptions;
        this.tippingOptions = tippingOptions;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("feedback_options")
    public RideFeedbackOptions getFeedbackOptions() {
        return feedbackOptions;
    }

    /**
     * The tips the rider may give the driver in the rating dialog (none when tipping is off).
     */
    @JsonProperty("tipping_options")
    public List<TipOption> getTippingOptions() {
        return tippingOptions;
    }
}
