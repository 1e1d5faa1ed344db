/*
 * Pairs an open mode with its target: action_list_type is read into the SupportActionListType enum
 * and action_parameters into a nested SupportActionParameters.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How a support action opens and where it leads.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionInfo implements Serializable {
    /**
     * By default Jackson matches enum constants by name, so the JSON must hold a string such as
     * ActionTypeWeb; an unlisted string fails to deserialize unless the mapper is configured
     * otherwise.
     */
    private final SupportActionListType actionListType;
    private final SupportActionParameters actionParameters;

    @JsonCreator
    public SupportActionInfo(@JsonProperty("action_list_type") final SupportActionListType actionListType,
                             @JsonProperty("action_parameters") final SupportActionParameters actionParameters) {
        this.actionListType = actionListType;
        this.actionParameters = actionParameters;
    }

    @JsonProperty("action_list_type")
    public SupportActionListType getActionListType() {
        return actionListType;
    }

    @JsonProperty("action_parameters")
    public SupportActionParameters getActionParameters() {
        return actionParameters;
    }
}
