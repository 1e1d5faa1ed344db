/*
 * One tab of the next rides screen, a type string and a title, built by Jackson from the
 * constructor and written without null fields.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A tab of the next rides screen.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NextRidesVisibleTab implements Serializable {
    /**
     * A free string, so any tab type the server sends is kept as it is.
     */
    private final String type;
    private final String title;

    @JsonCreator
    public NextRidesVisibleTab(@JsonProperty("type") final String type,
                               @JsonProperty("title") final String title) {
        this.type = type;
        this.title = title;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
