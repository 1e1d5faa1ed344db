/*
 * Reports whether removing a credit card succeeded, alongside the uuid that the constructor hands
 * to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/credit_card/remove.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreditCardRemoveResponse extends BaseResponse {
    /**
     * This is a primitive, so a reply without a success key reads as false under Jackson's
     * defaults. The flag is always written out, because NON_NULL drops only nulls.
     */
    private final boolean success;

    @JsonCreator
    public CreditCardRemoveResponse(@JsonProperty("uuid") final String uuid,
                                    @JsonProperty("success") final boolean success) {
        super(uuid);
        this.success = success;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }
}
