/*
 * Asks for the time slots for a trip between two GeoPoints, with a method string passed through as
 * is. The body is immutable, bound by Jackson through its creator and written with null fields
 * left out.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/proposal/prescheduled/timeslots.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrescheduledTimeslotsRequest extends BaseRiderRequest {
    /**
     * The origin and destination are nested objects, each serialized under its own key in whatever
     * form GeoPoint gives itself.
     */
    private final GeoPoint origin;
    private final GeoPoint destination;
    /**
     * A free String, not an enum, so any value can be sent without a change here; no value is
     * checked.
     */
    private final String timeslotMethod;

    @JsonCreator
    public PrescheduledTimeslotsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                        @JsonProperty("city_id") final Long cityId,
                                        @JsonProperty("client_details") final ClientDetails clientDetails,
                                        @JsonProperty("origin") final GeoPoint origin,
                                        @JsonProperty("destination") final GeoPoint destination,
                                        @JsonProperty("timeslot_method") final String timeslotMethod) {
        super(whosAsking, cityId, clientDetails);
        this.origin = origin;
        this.destination = destination;
        this.timeslotMethod = timeslotMethod;
    }

    @JsonProperty("origin")
    public GeoPoint getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public GeoPoint getDestination() {
        return destination;
    }

    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return timeslotMethod;
    }
}
