/*
 * Holds one entry of a payment history as an immutable Serializable value that Jackson reads and
 * writes with snake_case keys. Every field is a boxed type, so a key missing from the JSON stays
 * null and is then left out when the item is written back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One payment of the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PaymentHistoryItem implements Serializable {
    private final Long rideId;
    /**
     * The amount is kept as text exactly as received; nothing here parses, rounds or converts it.
     */
    private final String amountStr;
    private final Long timestamp;
    private final String description;

    @JsonCreator
    public PaymentHistoryItem(@JsonProperty("ride_id") final Long rideId,
                              @JsonProperty("amount_str") final String amountStr,
                              @JsonProperty("timestamp") final Long timestamp,
                              @JsonProperty("description") final String description) {
        this.rideId = rideId;
        this.amountStr = amountStr;
        this.timestamp = timestamp;
        this.description = description;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("amount_str")
    public String getAmountStr() {
        return amountStr;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return timestamp;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }
}
