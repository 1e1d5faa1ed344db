/*
 * Holds one rider persona: its personal or business type, the id of its default payment method and
 * an email. Jackson fills it through the annotated constructor and writes it back with the same
 * keys. Every field is an object type, so each one absent from the input stays null and is omitted
 * when written.
 */
package via.rider.frontend.entity.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A rider profile (persona) with its default payment method.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile implements Serializable {
    private final Long personaId;
    private final PersonaType personaType;
    /**
     * A reference by id only; nothing here checks that a payment method with this id exists, and a
     * null id is simply not written.
     */
    private final Long defaultPaymentMethodId;
    private final String email;

    @JsonCreator
    public UserProfile(@JsonProperty("persona_id") final Long personaId,
                       @JsonProperty("persona_type") final PersonaType personaType,
                       @JsonProperty("default_payment_method_id") final Long defaultPaymentMethodId,
                       @JsonProperty("email") final String email) {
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
