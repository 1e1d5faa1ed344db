/*
 * Builds the analytics parameters for one trip support action picked from a support actions list.
 * It stores the action id's enum name, the action's title and its 1-based position in the list as
 * strings under fixed keys, and keeps the action and the list response as fields.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.booking.support.actions.TripSupportAction;
import via.rider.frontend.response.TripSupportActionsResponse;

class ActionAnalyticsParams extends HashMap<String, String> {
    final TripSupportAction action;
    final TripSupportActionsResponse listItem;

    ActionAnalyticsParams(MapActivity activity, TripSupportAction action, TripSupportActionsResponse listItem) {
        this.action = action;
        this.listItem = listItem;
        put("action_type", action.getActionId().name());
        put("action_title", action.getItemTitle());
        // indexOf counts from 0, so 1 is added: the first entry gives "1" and the third gives "3".
        // An action that is not in the list gives -1 + 1 and is recorded as "0".
        put("index_in_list", String.valueOf(listItem.getSupportActionsList().indexOf(action) + 1));
    }
}
