/*
 * Controls a ride's support button with an enabled flag and a title text, both read once through
 * the Jackson constructor.
 */
package via.rider.frontend.booking.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The support button of a ride: whether it shows and its text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSupport implements Serializable {
    /**
     * Primitive, so the flag is false when enabled is missing, and it is always written out.
     */
    private final boolean enabled;
    private final String title;

    @JsonCreator
    public TripSupport(@JsonProperty("enabled") final boolean enabled,
                       @JsonProperty("title") final String title) {
        this.enabled = enabled;
        this.title = title;
    }

    @JsonProperty("enabled")
    public boolean isEnabled() {
        return enabled;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
