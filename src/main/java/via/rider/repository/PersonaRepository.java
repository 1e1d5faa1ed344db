package via.rider.repository;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.profile.UserProfile;
import via.rider.infra.repository.BaseRepository;

/**
 * The rider's personas (personal and business profiles) as the server last sent them.
 */
public class PersonaRepository extends BaseRepository {

    private static final String PERSONA_PREFS = "via.rider.repository.PERSONA_PREFS";
    private static final String PERSONAS = "via.rider.repository.PERSONAS";

    public PersonaRepository(Context context) {
        super(context, PERSONA_PREFS);
    }

    public void setPersonas(List<UserProfile> personas) {
        saveObject(PERSONAS, personas != null ? new Personas(personas) : null);
    }

    /**
     * Empty when none are stored.
     */
    public List<UserProfile> getPersonas() {
        Personas personas = getObject(PERSONAS, Personas.class);
        return personas != null && personas.personas != null ? personas.personas : new ArrayList<>();
    }

    /** The stored form: the list, kept with its element type. */
    static final class Personas {
        @JsonProperty("personas")
        final List<UserProfile> personas;

        @JsonCreator
        Personas(@JsonProperty("personas") List<UserProfile> personas) {
            this.personas = personas;
        }
    }
}
