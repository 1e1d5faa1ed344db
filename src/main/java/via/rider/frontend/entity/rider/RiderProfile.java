/*
 * Reads a rider profile from JSON through its own annotated constructor and hands all four values
 * to the AccountCreateRequest constructor. It stores nothing itself, so the superclass decides how
 * the values are kept and written back.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.profile.PersonName;

/**
 * The rider's profile as the profile screens edit it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RiderProfile extends via.rider.frontend.account.AccountCreateRequest {
    @JsonCreator
    public RiderProfile(@JsonProperty("name") final PersonName name,
                        @JsonProperty("contact") final ContactDetails contact,
                        @JsonProperty("wav_required") final boolean wavRequired,
                        @JsonProperty("persona_id") final Long personaId) {
        // Argument order must match the superclass constructor: name, contact, wav flag, persona
        // id.
        super(name, contact, wavRequired, personaId);
    }
}
