/*
 * Immutable holder for a single booking choice, the travel reason type, which is read from and
 * written to JSON under travel_reason_type.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Parameters of a booking chosen before it is sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BookingParams implements Serializable {
    private final String travelReasonType;

    /**
     * When travel_reason_type is absent the field stays null, and NON_NULL then leaves it out of
     * the serialized object.
     */
    @JsonCreator
    public BookingParams(@JsonProperty("travel_reason_type") final String travelReasonType) {
        this.travelReasonType = travelReasonType;
    }

    @JsonProperty("travel_reason_type")
    public String getTravelReasonType() {
        return travelReasonType;
    }
}
