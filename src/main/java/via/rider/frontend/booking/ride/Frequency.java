/*
 * Holds a count and its display text for how often a public-transport line runs. Both are taken
 * from JSON once, through the constructor, and cannot change afterwards.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How often a public-transport line runs in a time range.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Frequency implements Serializable {
    /**
     * Integer rather than int, so an absent number is null and not 0, and it is then omitted on
     * output.
     */
    private final Integer number;
    private final String text;

    @JsonCreator
    public Frequency(@JsonProperty("number") final Integer number,
                     @JsonProperty("text") final String text) {
        this.number = number;
        this.text = text;
    }

    @JsonProperty("number")
    public Integer getNumber() {
        return number;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
