/*
 * Returns the rider's personas after an add as a list of UserProfile objects under the key
 * personas, with the uuid handed to the base response; a null list is left out of the written
 * JSON.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.profile.UserProfile;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/persona/add.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PersonaAddResponse extends BaseResponse {
    private final List<UserProfile> personas;

    @JsonCreator
    public PersonaAddResponse(@JsonProperty("uuid") final String uuid,
                              @JsonProperty("personas") final List<UserProfile> personas) {
        super(uuid);
        // The same list instance that was passed in is kept.
        this.personas = personas;
    }

    @JsonProperty("personas")
    public List<UserProfile> getPersonas() {
        return personas;
    }
}
