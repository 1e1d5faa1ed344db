/*
 * Maps the profile to and from JSON with Jackson: the creator reads the four snake_case keys, the
 * annotated getters write them, and a null name, contact or persona_id is left out.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.contact.ContactDetails;
import via.rider.frontend.entity.profile.PersonName;

/**
 * The rider's profile as the server keeps it: name, contact and whether a wheelchair-accessible
 * vehicle is needed.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountCreateRequest implements Serializable {
    private final PersonName name;
    private final ContactDetails contact;
    /**
     * Not final so that setWavRequired can change it; as a primitive it is always written, and a
     * missing wav_required key reads as false.
     */
    private boolean wavRequired;
    private final Long personaId;

    @JsonCreator
    public AccountCreateRequest(@JsonProperty("name") final PersonName name,
                                @JsonProperty("contact") final ContactDetails contact,
                                @JsonProperty("wav_required") final boolean wavRequired,
                                @JsonProperty("persona_id") final Long personaId) {
        this.name = name;
        this.contact = contact;
        this.wavRequired = wavRequired;
        this.personaId = personaId;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonProperty("contact")
    public ContactDetails getContact() {
        return contact;
    }

    @JsonProperty("wav_required")
    public boolean isWavRequired() {
        return wavRequired;
    }

    /**
     * Takes a Boolean so that null counts as not required: null and FALSE both store false, and
     * only TRUE stores true.
     */
    public void setWavRequired(final Boolean wavRequired) {
        this.wavRequired = Boolean.TRUE.equals(wavRequired);
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }
}
