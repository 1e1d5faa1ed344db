/*
 * One selectable travel reason, a type string under "travel_reason_type" and a title to display,
 * built by Jackson from the annotated constructor and written without null fields.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A reason for travel the rider may give.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TravelReasonDetails implements Serializable {
    /**
     * A plain String, so any type value the server sends is accepted without being mapped to a
     * fixed set.
     */
    private final String travelReasonType;
    private final String title;

    @JsonCreator
    public TravelReasonDetails(@JsonProperty("travel_reason_type") final String travelReasonType,
                               @JsonProperty("title") final String title) {
        this.travelReasonType = travelReasonType;
        this.title = title;
    }

    @JsonProperty("travel_reason_type")
    public String getTravelReasonType() {
        return travelReasonType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
