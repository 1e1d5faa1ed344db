/*
 * Holds a status label's type and color as plain strings read from JSON through the constructor;
 * null fields are left out on output.
 */
package via.rider.frontend.ride.model.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Color of a prescheduled ride's status label.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DisplayStatusInfo implements Serializable {
    private final String type;
    /**
     * Stored exactly as sent; nothing here parses or checks the color's format.
     */
    private final String color;

    @JsonCreator
    public DisplayStatusInfo(@JsonProperty("type") final String type,
                             @JsonProperty("color") final String color) {
        this.type = type;
        this.color = color;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }
}
