/*
 * Carries a tip for a ride. Besides the shared fields passed to BaseRiderRequest, it holds a rider
 * id, a ride id, a last ride id, a tip option id, a custom amount in cents and a payment method.
 * Jackson builds it through the annotated constructor and writes it back through the getters,
 * omitting every null value, so a body with only tip_option_id set leaves custom_tip_cents out
 * entirely.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/tipping and /ops/rider/ride/tipping/post_ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TippingRequest extends BaseRiderRequest {
    private final Long riderId;
    private final Long rideId;
    /**
     * Separate from ride_id; the constructor neither compares nor requires either one, so both,
     * one or neither may be set.
     */
    private final Long lastRideId;
    private final Integer tipOptionId;
    /**
     * Whole cents held in an Integer, so 250 stands for 250 cents; no sign or upper bound is
     * checked here, and the value is passed on exactly as received.
     */
    private final Integer customTipCents;
    private final PaymentMethod paymentMethod;

    @JsonCreator
    public TippingRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                          @JsonProperty("city_id") final Long cityId,
                          @JsonProperty("client_details") final ClientDetails clientDetails,
                          @JsonProperty("rider_id") final Long riderId,
                          @JsonProperty("ride_id") final Long rideId,
                          @JsonProperty("last_ride_id") final Long lastRideId,
                          @JsonProperty("tip_option_id") final Integer tipOptionId,
                          @JsonProperty("custom_tip_cents") final Integer customTipCents,
                          @JsonProperty("payment_method") final PaymentMethod paymentMethod) {
        super(whosAsking, cityId, clientDetails);
        this.riderId = riderId;
        this.rideId = rideId;
        this.lastRideId = lastRideId;
        this.tipOptionId = tipOptionId;
        this.customTipCents = customTipCents;
        this.paymentMethod = paymentMethod;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("last_ride_id")
    public Long getLastRideId() {
        return lastRideId;
    }

    @JsonProperty("tip_option_id")
    public Integer getTipOptionId() {
        return tipOptionId;
    }

    @JsonProperty("custom_tip_cents")
    public Integer getCustomTipCents() {
        return customTipCents;
    }

    @JsonProperty("payment_method")
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
}
