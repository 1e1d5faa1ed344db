/*
 * Immutable Jackson model of a boarding pass's title, body and pop-up flag. The creator reads each
 * one, the getters write it back under the same snake_case name, and nulls are left out.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Boarding pass of an accepted ride and whether to pop it up.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BoardingPass implements Serializable {
    private final String title;
    private final String body;
    private final Boolean popUpDisplay;

    @JsonCreator
    public BoardingPass(@JsonProperty("title") final String title,
                        @JsonProperty("body") final String body,
                        @JsonProperty("pop_up_display") final Boolean popUpDisplay) {
        this.title = title;
        this.body = body;
        this.popUpDisplay = popUpDisplay;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("pop_up_display")
    public Boolean popUpDisplay() {
        return popUpDisplay;
    }
}
