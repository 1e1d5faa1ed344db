/*
 * Wraps the list of choices a rider can pick when rating a ride. The list from options is kept as
 * given, without a copy, and is null when the property is absent.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The options a rider can choose from when rating a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideFeedbackOptions implements Serializable {
    private final List<String> options;

    @JsonCreator
    public RideFeedbackOptions(@JsonProperty("options") final List<String> options) {
        this.options = options;
    }

    @JsonProperty("options")
    public List<String> getOptions() {
        return options;
    }
}
