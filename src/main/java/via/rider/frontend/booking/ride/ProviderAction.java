/*
 * Pairs a display text with an action type string for a provider the rider cannot use right now.
 * The class also nests the ActionType enum of named action kinds.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What the rider can do about an unavailable provider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProviderAction implements Serializable {
    private final String text;
    private final String type;

    @JsonCreator
    public ProviderAction(@JsonProperty("text") final String text,
                          @JsonProperty("type") final String type) {
        this.text = text;
        this.type = type;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * Kinds of action.
     */
    public enum ActionType {
        /**
         * The single kind declared. The type field is a plain String and is not converted to this
         * enum anywhere in this class.
         */
        RETRY
    }
}
