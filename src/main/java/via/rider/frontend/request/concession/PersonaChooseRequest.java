/*
 * Holds the persona a rider picks, plus session and locale strings. Jackson reads it through the
 * creator and writes it through getters with the same key names, so each JSON key maps to one
 * field both ways, and null values are left out of the output.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/persona/choose.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaChooseRequest extends BaseRiderRequest {
    private final String sessionId;
    private final String locale;
    /**
     * Boxed, so a body without persona_id binds to null rather than to zero as a primitive long
     * would.
     */
    private final Long personaId;

    /**
     * JSON keys are matched by name, not by position, so their order in the body does not matter.
     */
    @JsonCreator
    public PersonaChooseRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                @JsonProperty("city_id") final Long cityId,
                                @JsonProperty("client_details") final ClientDetails clientDetails,
                                @JsonProperty("session_id") final String sessionId,
                                @JsonProperty("locale") final String locale,
                                @JsonProperty("persona_id") final Long personaId) {
        super(whosAsking, cityId, clientDetails);
        this.sessionId = sessionId;
        this.locale = locale;
        this.personaId = personaId;
    }

    @JsonProperty("session_id")
    public String getSessionId() {
        return sessionId;
    }

    @JsonProperty("locale")
    public String getLocale() {
        return locale;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }
}
