/*
 * Returns the state of one persona after an update: its id, its PersonaType, the id of its default
 * payment method and its email, each kept exactly as received. The uuid goes to the base response,
 * and Jackson reads and writes the fields with snake_case keys, leaving out any that is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.profile.PersonaType;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/persona/update: the updated persona.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaUpdateResponse extends BaseResponse {
    private final Long personaId;
    private final PersonaType personaType;
    /**
     * Only the id of the payment method is carried, not the method itself; a null here is omitted
     * from the written JSON rather than sent as null.
     */
    private final Long defaultPaymentMethodId;
    private final String email;

    @JsonCreator
    public PersonaUpdateResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("persona_id") final Long personaId,
                                 @JsonProperty("persona_type") final PersonaType personaType,
                                 @JsonProperty("default_payment_method_id") final Long defaultPaymentMethodId,
                                 @JsonProperty("email") final String email) {
        super(uuid);
        this.personaId = personaId;
        this.personaType = personaType;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.email = email;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return personaType;
    }

    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }
}
