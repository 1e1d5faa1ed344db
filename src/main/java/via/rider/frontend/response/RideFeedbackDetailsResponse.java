/*
 * Reply to the ride feedback details call, holding one feedback text. RideFeedbackResponse extends
 * it and reuses its uuid and feedback_text handling.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/ride/feedbackdetails.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideFeedbackDetailsResponse extends BaseResponse {
    /**
     * Also holds the value for RideFeedbackResponse, which passes feedback_text in through super
     * and keeps no copy.
     */
    private final String feedbackText;

    @JsonCreator
    public RideFeedbackDetailsResponse(@JsonProperty("uuid") final String uuid,
                                       @JsonProperty("feedback_text") final String feedbackText) {
        super(uuid);
        this.feedbackText = feedbackText;
    }

    @JsonProperty("feedback_text")
    public String getFeedbackText() {
        return feedbackText;
    }
}
