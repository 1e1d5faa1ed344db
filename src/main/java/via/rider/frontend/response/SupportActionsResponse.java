/*
 * Lists in-ride support actions as entity.support.item SupportAction values under
 * support_actions_list. Jackson fills the one list through the constructor, and the getter returns
 * it as stored.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The in-ride support actions.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionsResponse extends BaseResponse {
    /**
     * Null when support_actions_list is absent, and then dropped on output. An empty array instead
     * yields an empty list, which is still written.
     */
    private final List<via.rider.frontend.entity.support.item.SupportAction> supportActionsList;

    @JsonCreator
    public SupportActionsResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("support_actions_list") final List<via.rider.frontend.entity.support.item.SupportAction> supportActionsList) {
        super(uuid);
        this.supportActionsList = supportActionsList;
    }

    @JsonProperty("support_actions_list")
    public List<via.rider.frontend.entity.support.item.SupportAction> getSupportActionsList() {
        return supportActionsList;
    }
}
