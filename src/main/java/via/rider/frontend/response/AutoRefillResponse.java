/*
 * Carries the rider's account balance after an auto-refill change. Jackson builds it through the
 * annotated constructor, with the uuid handed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.AccountBalance;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/credit/autorefill.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AutoRefillResponse extends BaseResponse {
    /**
     * This is null when account_balance is missing from the JSON, and it is then omitted when the
     * object is written.
     */
    private final AccountBalance accountBalance;

    @JsonCreator
    public AutoRefillResponse(@JsonProperty("uuid") final String uuid,
                              @JsonProperty("account_balance") final AccountBalance accountBalance) {
        super(uuid);
        this.accountBalance = accountBalance;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }
}
