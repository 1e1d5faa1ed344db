/*
 * A suggested trip given as an origin and a destination, each a Location2, plus a title to show;
 * Jackson builds it from the keys origin, destination and title and writes it back the same way.
 */
package via.rider.frontend.booking.trip;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.booking.location.Location2;

/**
 * A trip the app suggests to the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSuggestion implements Serializable {
    private final Location2 origin;
    private final Location2 destination;
    private final String title;

    /**
     * Nothing ties origin to destination, so either may be null or equal to the other; a null one
     * is dropped from the output.
     */
    @JsonCreator
    public TripSuggestion(@JsonProperty("origin") final Location2 origin,
                          @JsonProperty("destination") final Location2 destination,
                          @JsonProperty("title") final String title) {
        this.origin = origin;
        this.destination = destination;
        this.title = title;
    }

    @JsonProperty("origin")
    public Location2 getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public Location2 getDestination() {
        return destination;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
