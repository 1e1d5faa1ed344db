/*
 * Immutable Jackson model of a rider persona: its Long id, name and PersonaType. The creator reads
 * each one, and the getters write it back under the same snake_case name with nulls left out.
 */
package via.rider.frontend.booking.persona;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.profile.PersonaType;

/**
 * A persona of the rider: its id and name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaInfo implements Serializable {
    /**
     * Boxed, so a missing persona_id stays null instead of 0. BillingInfo carries a persona id of
     * the same Long type.
     */
    private final Long personaId;
    private final String name;
    /**
     * The JSON value must match a PersonaType constant under the mapper's enum rules.
     */
    private final PersonaType personaType;

    @JsonCreator
    public PersonaInfo(@JsonProperty("persona_id") final Long personaId,
                       @JsonProperty("name") final String name,
                       @JsonProperty("persona_type") final PersonaType personaType) {
        this.personaId = personaId;
        this.name = name;
        this.personaType = personaType;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }
}
