/*
 * Requests travel reasons, optionally tied to a session_id. Jackson uses the annotated
 * four-argument constructor, while code can call the three-argument one, which fills session_id
 * with null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/travelreasons/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TravelReasonsRequest extends BaseRiderRequest {
    /**
     * Null whenever the shorter constructor built the object.
     */
    private final String sessionId;

    @JsonCreator
    public TravelReasonsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("session_id") final String sessionId) {
        super(whosAsking, cityId, clientDetails);
        this.sessionId = sessionId;
    }

    @JsonProperty("session_id")
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The body as the map builds it: the rider, the city and the app details, with no session.
     */
    public TravelReasonsRequest(final BookingRequest whosAsking, final Long cityId, final ClientDetails clientDetails) {
        // Because this passes null, NON_NULL leaves the session_id key out of the written body
        // entirely rather than writing it as null.
        this(whosAsking, cityId, clientDetails, null);
    }
}
