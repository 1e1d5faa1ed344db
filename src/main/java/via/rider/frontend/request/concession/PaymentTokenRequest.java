/*
 * Request body naming a payment provider type alongside the common rider fields, with that one
 * field under payment_provider_type.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/payment_method/client_token/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentTokenRequest extends BaseRiderRequest {
    /**
     * Written in whatever form PaymentProviderType serializes to; a null provider leaves the body
     * with the common fields only.
     */
    private final PaymentProviderType paymentProviderType;

    /**
     * The creator's parameter names match the getters' names, so a body written by the getters
     * deserializes back into the same field values.
     */
    @JsonCreator
    public PaymentTokenRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                               @JsonProperty("city_id") final Long cityId,
                               @JsonProperty("client_details") final ClientDetails clientDetails,
                               @JsonProperty("payment_provider_type") final PaymentProviderType paymentProviderType) {
        super(whosAsking, cityId, clientDetails);
        this.paymentProviderType = paymentProviderType;
    }

    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }
}
