/*
 * Gives the trip support action list its own response type while adding no fields: Jackson reads
 * "uuid" and "support_actions_list" here and hands both to SupportActionsResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of /rider/trip/support/action_list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSupportActionsResponse extends SupportActionsResponse {
    /**
     * The element type is written fully qualified, so the SupportAction of the item package is the
     * one deserialized.
     */
    @JsonCreator
    public TripSupportActionsResponse(@JsonProperty("uuid") final String uuid,
                                      @JsonProperty("support_actions_list") final List<via.rider.frontend.entity.support.item.SupportAction> supportActionsList) {
        super(uuid, supportActionsList);
    }
}
