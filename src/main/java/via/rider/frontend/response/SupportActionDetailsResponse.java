/*
 * Reply to fetching a live-support action view: the action itself plus a title and a body. Jackson
 * builds it through the constructor, and it is written back under the same keys with nulls left
 * out.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/live_support/action_view/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionDetailsResponse extends BaseResponse {
    /**
     * The type is via.rider.frontend.entity.support.SupportAction, a different class from the
     * entity.support.item SupportAction that SupportActionsResponse lists.
     */
    private final via.rider.frontend.entity.support.SupportAction action;
    private final String title;
    private final String body;

    /**
     * title and body are both Strings; swapping them at a call site compiles but exchanges the two
     * texts.
     */
    @JsonCreator
    public SupportActionDetailsResponse(@JsonProperty("uuid") final String uuid,
                                        @JsonProperty("action") final via.rider.frontend.entity.support.SupportAction action,
                                        @JsonProperty("title") final String title,
                                        @JsonProperty("body") final String body) {
        super(uuid);
        this.action = action;
        this.title = title;
        this.body = body;
    }

    @JsonProperty("action")
    public via.rider.frontend.entity.support.SupportAction getAction() {
        return action;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }
}
