/*
 * Immutable availability answer made of a flag and a message, deserialized through the constructor
 * with the uuid passed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/check_availability.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountAvailabilityResponse extends BaseResponse {
    private final boolean available;
    private final String message;

    /**
     * available is a primitive, so an absent key gives false rather than null, and NON_NULL never
     * drops it on output. message may be null.
     */
    @JsonCreator
    public AccountAvailabilityResponse(@JsonProperty("uuid") final String uuid,
                                       @JsonProperty("available") final boolean available,
                                       @JsonProperty("message") final String message) {
        super(uuid);
        this.available = available;
        this.message = message;
    }

    @JsonProperty("available")
    public boolean isAvailable() {
        return available;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
