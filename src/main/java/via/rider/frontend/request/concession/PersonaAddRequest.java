/*
 * Carries an email and a persona type next to the shared rider fields in an immutable JSON body.
 * Jackson builds it through the annotated constructor and writes it back through the getters,
 * leaving out any null value.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/persona/add.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaAddRequest extends BaseRiderRequest {
    private final String email;
    private final PersonaType personaType;

    @JsonCreator
    public PersonaAddRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                             @JsonProperty("city_id") final Long cityId,
                             @JsonProperty("client_details") final ClientDetails clientDetails,
                             @JsonProperty("email") final String email,
                             @JsonProperty("persona_type") final PersonaType personaType) {
        // The three shared fields go to BaseRiderRequest first, since Java requires the super call
        // before the class's own fields are set.
        super(whosAsking, cityId, clientDetails);
        this.email = email;
        this.personaType = personaType;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }
}
