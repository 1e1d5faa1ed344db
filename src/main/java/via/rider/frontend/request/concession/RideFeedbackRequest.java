/*
 * Carries a ride rating with an optional message. Jackson fills ride_id, message and rating
 * through the constructor, forwards the shared fields to BaseRiderRequest, and writes back only
 * the values that are not null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/feedback: the rating of a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideFeedbackRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * A null message is left out of the output instead of being sent as an empty string.
     */
    private final String message;
    /**
     * Boxed Integer, so a body without rating yields null rather than 0; no range is enforced
     * here, so any integer passes through unchanged.
     */
    private final Integer rating;

    @JsonCreator
    public RideFeedbackRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                               @JsonProperty("city_id") final Long cityId,
                               @JsonProperty("client_details") final ClientDetails clientDetails,
                               @JsonProperty("ride_id") final Long rideId,
                               @JsonProperty("message") final String message,
                               @JsonProperty("rating") final Integer rating) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.message = message;
        this.rating = rating;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("rating")
    public Integer getRating() {
        return rating;
    }
}
