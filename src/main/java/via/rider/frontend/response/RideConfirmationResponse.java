/*
 * Describes how a booking was confirmed: a ConfirmationType plus a title and a message. Jackson
 * builds it from the confirmation_type, title and message keys, and any of the three that is null
 * is omitted on output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * How the server confirmed a booking.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideConfirmationResponse extends BaseResponse {
    private final ConfirmationType confirmationType;
    private final String title;
    private final String message;

    /**
     * title and message are both Strings, so a caller that swaps them compiles but shows each text
     * in the other's place.
     */
    @JsonCreator
    public RideConfirmationResponse(@JsonProperty("uuid") final String uuid,
                                    @JsonProperty("confirmation_type") final ConfirmationType confirmationType,
                                    @JsonProperty("title") final String title,
                                    @JsonProperty("message") final String message) {
        super(uuid);
        this.confirmationType = confirmationType;
        this.title = title;
        this.message = message;
    }

    @JsonProperty("confirmation_type")
    public ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
