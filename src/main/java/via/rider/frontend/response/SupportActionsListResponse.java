/*
 * Reply to the live-support action list call: a list of entity.support SupportAction values under
 * support_actions_list, beside the uuid. Jackson builds it through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/live_support/action_list/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionsListResponse extends BaseResponse {
    /**
     * Uses the same JSON key as SupportActionsResponse but the entity.support SupportAction class
     * rather than the entity.support.item one. The two response types are therefore not
     * interchangeable in code.
     */
    private final List<via.rider.frontend.entity.support.SupportAction> supportActionsList;

    @JsonCreator
    public SupportActionsListResponse(@JsonProperty("uuid") final String uuid,
                                      @JsonProperty("support_actions_list") final List<via.rider.frontend.entity.support.SupportAction> supportActionsList) {
        super(uuid);
        this.supportActionsList = supportActionsList;
    }

    @JsonProperty("support_actions_list")
    public List<via.rider.frontend.entity.support.SupportAction> getSupportActionsList() {
        return supportActionsList;
    }
}
