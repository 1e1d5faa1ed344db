/*
 * Holds one labelled line of a price breakdown as two strings, a title and a value, in an
 * immutable Serializable object; the value is text as received, so no arithmetic or currency
 * handling happens here, and a null field is omitted.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One line of a price breakdown.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PriceBreakdownItem implements Serializable {
    private final String title;
    private final String value;

    @JsonCreator
    public PriceBreakdownItem(@JsonProperty("title") final String title,
                              @JsonProperty("value") final String value) {
        this.title = title;
        this.value = value;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }
}
