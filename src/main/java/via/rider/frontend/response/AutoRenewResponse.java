/*
 * Carries the auto-renew flag reported for the rider's subscription, parsed through the annotated
 * constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/subscription/auto_renew.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutoRenewResponse extends BaseResponse {
    /**
     * This is a boxed Boolean, so it has three states: true, false, or null when the key is
     * absent.
     */
    private final Boolean autoRenewSubscription;

    @JsonCreator
    public AutoRenewResponse(@JsonProperty("uuid") final String uuid,
                             @JsonProperty("auto_renew_subscription") final Boolean autoRenewSubscription) {
        super(uuid);
        this.autoRenewSubscription = autoRenewSubscription;
    }

    /**
     * Despite the is-prefix it returns the boxed value. Using it directly in a condition throws a
     * NullPointerException when the value is null.
     */
    @JsonProperty("auto_renew_subscription")
    public Boolean isAutoRenewSubscription() {
        return autoRenewSubscription;
    }
}
