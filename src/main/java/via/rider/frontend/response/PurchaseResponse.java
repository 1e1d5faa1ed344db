/*
 * Reply to a purchase: a message and an AccountBalance beside the uuid. Jackson builds it from the
 * snake_case keys, and nothing changes it afterwards.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.AccountBalance;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/purchase/make.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurchaseResponse extends BaseResponse {
    private final String message;
    /**
     * Kept as the reference Jackson passed. A reply without account_balance leaves it null, and
     * the key is omitted when serialized.
     */
    private final AccountBalance accountBalance;

    @JsonCreator
    public PurchaseResponse(@JsonProperty("uuid") final String uuid,
                            @JsonProperty("message") final String message,
                            @JsonProperty("account_balance") final AccountBalance accountBalance) {
        super(uuid);
        this.message = message;
        this.accountBalance = accountBalance;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }
}
