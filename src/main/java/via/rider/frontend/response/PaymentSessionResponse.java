/*
 * Carries the payment client data for a payment-method session as one session object under the key
 * payment_session, with the uuid passed to the base response; a null session is omitted from the
 * output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.payment.BraintreeSession;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/payment_method/create_session.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentSessionResponse extends BaseResponse {
    /**
     * The field name differs from its JSON key; the annotations on the constructor and getter, not
     * the field name, make it read and written as payment_session.
     */
    private final BraintreeSession paymentClientDataResult;

    @JsonCreator
    public PaymentSessionResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("payment_session") final BraintreeSession paymentClientDataResult) {
        super(uuid);
        this.paymentClientDataResult = paymentClientDataResult;
    }

    @JsonProperty("payment_session")
    public BraintreeSession getPaymentClientDataResult() {
        return paymentClientDataResult;
    }
}
