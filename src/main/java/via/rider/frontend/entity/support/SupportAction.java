/*
 * One support-center action read from JSON: an id and title plus a nested SupportActionInfo that
 * Jackson builds first and passes in, so the whole tree deserializes in one pass. Null members are
 * omitted when written.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An action of the support center.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportAction implements Serializable {
    private final String actionId;
    private final String title;
    /**
     * Because it is stored in a Serializable class, this nested object must itself be
     * Serializable, which SupportActionInfo is.
     */
    private final SupportActionInfo actionInfo;

    @JsonCreator
    public SupportAction(@JsonProperty("action_id") final String actionId,
                         @JsonProperty("title") final String title,
                         @JsonProperty("action_info") final SupportActionInfo actionInfo) {
        this.actionId = actionId;
        this.title = title;
        this.actionInfo = actionInfo;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return actionId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("action_info")
    public SupportActionInfo getActionInfo() {
        return actionInfo;
    }
}
