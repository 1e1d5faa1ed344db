/*
 * Reply to the subscription get call, holding an ActiveSubscription under active_subscription
 * beside the uuid. Jackson builds it through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.subscription.ActiveSubscription;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/subscription/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionResponse extends BaseResponse {
    /**
     * Null when the reply has no active_subscription key, and then omitted on output, so a null
     * here means the reply named no subscription.
     */
    private final ActiveSubscription activeSubscription;

    @JsonCreator
    public SubscriptionResponse(@JsonProperty("uuid") final String uuid,
                                @JsonProperty("active_subscription") final ActiveSubscription activeSubscription) {
        super(uuid);
        this.activeSubscription = activeSubscription;
    }

    @JsonProperty("active_subscription")
    public ActiveSubscription getActiveSubscription() {
        return activeSubscription;
    }
}
