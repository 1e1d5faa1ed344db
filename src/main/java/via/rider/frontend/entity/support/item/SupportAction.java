/*
 * Gives Jackson a constructor for an in-ride support item and hands all three values to
 * TripSupportAction unchanged, adding no state of its own.
 */
package via.rider.frontend.entity.support.item;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.support.actions.TripSupportAction;
import via.rider.frontend.booking.support.actions.TripSupportActionDetails;
import via.rider.frontend.entity.support.definitions.types.SupportActionType;

/**
 * An in-ride support action as the support sheet lists it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportAction extends TripSupportAction {
    /**
     * Here action_id is read into the SupportActionType enum, not a string as in the same-named
     * class of the support package; imports must pick the right one.
     */
    @JsonCreator
    public SupportAction(@JsonProperty("action_id") final SupportActionType actionId,
                         @JsonProperty("item_title") final String itemTitle,
                         @JsonProperty("action") final TripSupportActionDetails action) {
        super(actionId, itemTitle, action);
    }
}
