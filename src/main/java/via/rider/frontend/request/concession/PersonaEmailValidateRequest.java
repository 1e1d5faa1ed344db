/*
 * Pairs a persona id with an email address to be checked, in an immutable body bound by Jackson
 * through its creator. The class checks neither value, and a null one is dropped on output.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/persona/validate_email.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaEmailValidateRequest extends BaseRiderRequest {
    private final Long personaId;
    private final String email;

    @JsonCreator
    public PersonaEmailValidateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                       @JsonProperty("city_id") final Long cityId,
                                       @JsonProperty("client_details") final ClientDetails clientDetails,
                                       @JsonProperty("persona_id") final Long personaId,
                                       @JsonProperty("email") final String email) {
        // Here persona_id comes before email, the reverse of PersonaAddRequest, so code calling
        // the constructor by hand must keep this order; JSON binding is by name and is not
        // affected.
        super(whosAsking, cityId, clientDetails);
        this.personaId = personaId;
        this.email = email;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }
}
