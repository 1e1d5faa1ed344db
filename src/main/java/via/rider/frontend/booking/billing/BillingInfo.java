/*
 * Immutable Jackson model of one payment method entry: the persona it belongs to, the method's id
 * and type, and the text to show. The creator reads each value, the getters write it back under
 * the same snake_case name, and nulls are left out.
 */
package via.rider.frontend.booking.billing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * A payment method of a persona as the billing screens show it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BillingInfo implements Serializable {
    /**
     * Boxed Long, so a missing persona_id stays null instead of becoming 0. It has the same type
     * as PersonaInfo's persona id.
     */
    private final Long personaId;
    private final Long paymentMethodId;
    /**
     * Read into the PaymentMethodType enum, so the JSON value must match one of its constants
     * under the mapper's enum rules.
     */
    private final PaymentMethodType paymentMethodType;
    private final String displayName;

    @JsonCreator
    public BillingInfo(@JsonProperty("persona_id") final Long personaId,
                       @JsonProperty("payment_method_id") final Long paymentMethodId,
                       @JsonProperty("payment_method_type") final PaymentMethodType paymentMethodType,
                       @JsonProperty("display_name") final String displayName) {
        this.personaId = personaId;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodType = paymentMethodType;
        this.displayName = displayName;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return personaId;
    }

    @JsonProperty("payment_method_id")
    public Long getPaymentMethodId() {
        return paymentMethodId;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    @JsonProperty("display_name")
    public String getDisplayName() {
        return displayName;
    }
}
