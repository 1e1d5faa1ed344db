/*
 * Looks up a subscription by subscription_id, which Jackson reads beside the shared fields
 * forwarded to BaseRiderRequest and writes back through the getter under the same key.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/subscription/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionRequest extends BaseRiderRequest {
    /**
     * Boxed Long, so an absent id stays null instead of 0 and is then not serialized at all.
     */
    private final Long subscriptionId;

    @JsonCreator
    public SubscriptionRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                               @JsonProperty("city_id") final Long cityId,
                               @JsonProperty("client_details") final ClientDetails clientDetails,
                               @JsonProperty("subscription_id") final Long subscriptionId) {
        super(whosAsking, cityId, clientDetails);
        this.subscriptionId = subscriptionId;
    }

    @JsonProperty("subscription_id")
    public Long getSubscriptionId() {
        return subscriptionId;
    }
}
