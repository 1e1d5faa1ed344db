/*
 * Reply to submitting ride feedback. It extends the feedback-details reply with a response text
 * and RideFeedbackOptions. Jackson builds it through this class's constructor, and the inherited
 * getFeedbackText still writes feedback_text.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.RideFeedbackOptions;

/**
 * Answer of /ops/rider/ride/feedback.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideFeedbackResponse extends RideFeedbackDetailsResponse {
    private final String feedbackResponseText;
    private final RideFeedbackOptions riderFeedbackDetailsOptions;

    /**
     * Jackson calls this creator, not the parent's, so it names every key the object needs,
     * including the inherited feedback_text.
     */
    @JsonCreator
    public RideFeedbackResponse(@JsonProperty("uuid") final String uuid,
                                @JsonProperty("feedback_text") final String feedbackText,
                                @JsonProperty("feedback_response_text") final String feedbackResponseText,
                                @JsonProperty("rider_feedback_details_options") final RideFeedbackOptions riderFeedbackDetailsOptions) {
        // feedback_text goes to RideFeedbackDetailsResponse, which stores it; this class keeps
        // only the two fields it adds.
        super(uuid, feedbackText);
        this.feedbackResponseText = feedbackResponseText;
        this.riderFeedbackDetailsOptions = riderFeedbackDetailsOptions;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackResponseText() {
        return feedbackResponseText;
    }

    @JsonProperty("rider_feedback_details_options")
    public RideFeedbackOptions getRiderFeedbackDetailsOptions() {
        return riderFeedbackDetailsOptions;
    }
}
