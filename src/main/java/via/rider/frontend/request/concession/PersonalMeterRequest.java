/*
 * Asks about one ride by its id, with session and locale strings, in an immutable body. Jackson
 * binds the keys by name through the annotated constructor and drops null fields when writing.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/personal_meter/info.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonalMeterRequest extends BaseRiderRequest {
    /**
     * Boxed, so an absent ride_id binds to null rather than zero; the class itself does not reject
     * that case.
     */
    private final Long rideId;
    private final String sessionId;
    private final String locale;

    /**
     * The session_id and locale keys match PersonaChooseRequest, so both bodies carry these two
     * values the same way.
     */
    @JsonCreator
    public PersonalMeterRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("ride_id") final Long rideId,
                                @JsonProperty("session_id") final String sessionId,
                                @JsonProperty("locale") final String locale) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.sessionId = sessionId;
        this.locale = locale;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("session_id")
    public String getSessionId() {
        return sessionId;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return locale;
    }
}
