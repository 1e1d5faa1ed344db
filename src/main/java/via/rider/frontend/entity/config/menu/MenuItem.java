/*
 * One item of the side menu: a type string, the label shown and a SideMenuActionData holding the
 * package name or URL it leads to. Jackson builds it from type, label and action_data and writes
 * it back the same way.
 */
package via.rider.frontend.entity.config.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An item of the side menu.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuItem implements Serializable {
    /**
     * type is not checked here, so handling null or unknown types falls to callers.
     */
    private final String type;
    private final String label;
    private final SideMenuActionData actionData;

    @JsonCreator
    public MenuItem(@JsonProperty("type") final String type,
                    @JsonProperty("label") final String label,
                    @JsonProperty("action_data") final SideMenuActionData actionData) {
        this.type = type;
        this.label = label;
        this.actionData = actionData;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("action_data")
    public SideMenuActionData getActionData() {
        return actionData;
    }
}
