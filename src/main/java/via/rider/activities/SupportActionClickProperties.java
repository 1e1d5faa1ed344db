package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.entity.support.item.SupportAction;
import via.rider.frontend.response.SupportActionsResponse;

/**
 * Properties of the event logged when the rider taps a support action in the map's support sheet:
 * which action, and where it stands in the list.
 */
class SupportActionClickProperties extends HashMap<String, String> {
    SupportActionClickProperties(MapActivity activity, SupportAction item, SupportActionsResponse response) {
        put("action", item != null && item.getActionId() != null ? item.getActionId().toString() : "NULL");
        put("position", String.valueOf(response.getSupportActionsList() != null
                ? response.getSupportActionsList().indexOf(item) : -1));
        put("list_size", String.valueOf(response.getSupportActionsList() != null
                ? response.getSupportActionsList().size() : 0));
    }
}
