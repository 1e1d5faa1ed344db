/*
 * Read from JSON and written back with Jackson through the creator and the annotated getters; a
 * null name or key is left out.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An outside API the app may call and its settings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiConfig implements Serializable {
    private final String name;
    private final String key;
    /**
     * Primitive, so it is always written, and an absent enabled key reads as false, leaving the
     * API marked disabled.
     */
    private final boolean enabled;

    @JsonCreator
    public ApiConfig(@JsonProperty("name") final String name,
                     @JsonProperty("key") final String key,
                     @JsonProperty("enabled") final boolean enabled) {
        this.name = name;
        this.key = key;
        this.enabled = enabled;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("enabled")
    public boolean isEnabled() {
        return enabled;
    }
}
