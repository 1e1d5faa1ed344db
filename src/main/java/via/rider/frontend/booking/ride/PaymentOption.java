/*
 * Immutable payment choice offered with a ride: a method type string and the name to show for it.
 * Both are read through the constructor from snake_case JSON properties.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A way to pay offered with a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentOption implements Serializable {
    /**
     * Kept as a plain String rather than an enum, so any value the server sends is accepted as is.
     */
    private final String paymentMethodType;
    private final String displayName;

    @JsonCreator
    public PaymentOption(@JsonProperty("payment_method_type") final String paymentMethodType,
                         @JsonProperty("display_name") final String displayName) {
        this.paymentMethodType = paymentMethodType;
        this.displayName = displayName;
    }

    @JsonProperty("payment_method_type")
    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }
}
