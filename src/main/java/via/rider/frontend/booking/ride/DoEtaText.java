/*
 * Immutable name-and-text pair for one dropoff-ETA option, bound to the JSON properties name and
 * text. Either value is null when missing from the input, and a null value is then omitted when
 * the object is serialized again.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One dropoff-ETA text option of a proposal.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DoEtaText implements Serializable {
    private final String name;
    private final String text;

    @JsonCreator
    public DoEtaText(@JsonProperty("name") final String name,
                     @JsonProperty("text") final String text) {
        this.name = name;
        this.text = text;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
