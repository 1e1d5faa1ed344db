/*
 * One entry of the in-ride support list: an action id typed as SupportActionType, the title shown
 * for it, and a TripSupportActionDetails that wraps the TripActionParameters saying where the
 * action leads. Jackson reads it through the constructor and writes it back under the same keys,
 * omitting null ones.
 */
package via.rider.frontend.booking.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.definitions.types.SupportActionType;

/**
 * An action of the in-ride support sheet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSupportAction implements Serializable {
    /**
     * How an unrecognised action_id value is mapped depends on SupportActionType and the mapper's
     * settings.
     */
    private final SupportActionType actionId;
    private final String itemTitle;
    private final TripSupportActionDetails action;

    @JsonCreator
    public TripSupportAction(@JsonProperty("action_id") final SupportActionType actionId,
                             @JsonProperty("item_title") final String itemTitle,
                             @JsonProperty("action") final TripSupportActionDetails action) {
        this.actionId = actionId;
        this.itemTitle = itemTitle;
        this.action = action;
    }

    @JsonProperty("action_id")
    public SupportActionType getActionId() {
        return actionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return itemTitle;
    }

    @JsonProperty("action")
    public TripSupportActionDetails getAction() {
        return action;
    }
}
