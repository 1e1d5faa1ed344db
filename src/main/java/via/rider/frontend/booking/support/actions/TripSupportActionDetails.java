/*
 * Wraps a support action's TripActionParameters under the trip_action_parameters key, so the JSON
 * nests one level deeper than the parameters, as in action.trip_action_parameters.masked_phone.
 */
package via.rider.frontend.booking.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What an in-ride support action does.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSupportActionDetails implements Serializable {
    private final TripActionParameters tripActionParameters;

    @JsonCreator
    public TripSupportActionDetails(@JsonProperty("trip_action_parameters") final TripActionParameters tripActionParameters) {
        // A missing key leaves this null, and NON_NULL then omits it on output.
        this.tripActionParameters = tripActionParameters;
    }

    @JsonProperty("trip_action_parameters")
    public TripActionParameters getTripActionParameters() {
        return tripActionParameters;
    }
}
