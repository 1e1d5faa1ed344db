/*
 * Wraps a list of payment history items under the key payments and passes the uuid to the base
 * response; Jackson reads each array element as a PaymentHistoryItem.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/payment/history.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentHistoryResponse extends BaseResponse {
    private final List<PaymentHistoryItem> payments;

    @JsonCreator
    public PaymentHistoryResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("payments") final List<PaymentHistoryItem> payments) {
        super(uuid);
        // The list is stored as passed, not copied, so later changes made by its owner show
        // through the getter.
        this.payments = payments;
    }

    @JsonProperty("payments")
    public List<PaymentHistoryItem> getPayments() {
        return payments;
    }
}
