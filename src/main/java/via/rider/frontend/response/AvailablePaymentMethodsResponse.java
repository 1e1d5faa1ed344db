/*
 * Lists the payment methods offered to the rider, parsed through the annotated constructor with
 * the uuid given to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/payment_method/available_methods.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvailablePaymentMethodsResponse extends BaseResponse {
    /**
     * The list is stored as Jackson supplies it, with no copy or wrapper, so changes a caller
     * makes to it show through the getter. It is null when the key is absent.
     */
    private final List<PaymentMethod> availablePaymentMethodsDetails;

    @JsonCreator
    public AvailablePaymentMethodsResponse(@JsonProperty("uuid") final String uuid,
                                           @JsonProperty("available_payment_methods_details") final List<PaymentMethod> availablePaymentMethodsDetails) {
        super(uuid);
        this.availablePaymentMethodsDetails = availablePaymentMethodsDetails;
    }

    @JsonProperty("available_payment_methods_details")
    public List<PaymentMethod> getAvailablePaymentMethodsDetails() {
        return availablePaymentMethodsDetails;
    }
}
