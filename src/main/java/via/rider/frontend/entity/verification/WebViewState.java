/*
 * Immutable pair of env and stage strings, read from JSON through the constructor and written back
 * with null values left out; neither value is checked.
 */
package via.rider.frontend.entity.verification;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The web step a verification continues in: its environment and stage.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebViewState implements Serializable {
    private final String env;
    private final String stage;

    /**
     * Both keys match the field names, so JSON env and stage map straight across; a missing key
     * becomes null.
     */
    @JsonCreator
    public WebViewState(@JsonProperty("env") final String env,
                        @JsonProperty("stage") final String stage) {
        this.env = env;
        this.stage = stage;
    }

    @JsonProperty("env")
    public String getEnv() {
        return env;
    }

    @JsonProperty("stage")
    public String getStage() {
        return stage;
    }
}
