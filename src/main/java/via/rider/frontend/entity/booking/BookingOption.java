/*
 * An option shown after booking, given by a type string with a header and a message to display;
 * Jackson reads it through the constructor and writes it back under the same keys, omitting nulls.
 */
package via.rider.frontend.entity.booking;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An option offered after booking (e.g. a pricing popup) and how it is shown.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BookingOption implements Serializable {
    /**
     * The type is a free string checked against nothing, so callers must allow for null or unknown
     * values.
     */
    private final String type;
    private final String header;
    private final String message;

    @JsonCreator
    public BookingOption(@JsonProperty("type") final String type,
                         @JsonProperty("header") final String header,
                         @JsonProperty("message") final String message) {
        this.type = type;
        this.header = header;
        this.message = message;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
