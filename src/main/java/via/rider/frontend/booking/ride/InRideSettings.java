/*
 * Carries one in-ride display flag, the newsfeed flag, which Jackson sets once through the
 * constructor. An absent property reads as false.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What the app shows while the rider is on board.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InRideSettings implements Serializable {
    private final boolean showTaboolaNewsfeed;

    @JsonCreator
    public InRideSettings(@JsonProperty("show_taboola_newsfeed") final boolean showTaboolaNewsfeed) {
        this.showTaboolaNewsfeed = showTaboolaNewsfeed;
    }

    /**
     * The method name lacks a get or is prefix, so the annotation is what binds it to the property
     * for serialization.
     */
    @JsonProperty("show_taboola_newsfeed")
    public boolean showTaboolaNewsfeed() {
        return showTaboolaNewsfeed;
    }
}
