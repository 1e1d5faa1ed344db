/*
 * Immutable Jackson model of a step outcome as a code and a message, both plain strings that the
 * creator reads and the getters write back with nulls left out. The code is a String rather than
 * an enum, so any value the server sends passes through unchanged.
 */
package via.rider.frontend.booking.result;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Why a flow step ended as it did.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResultDetail implements Serializable {
    private final String code;
    private final String message;

    @JsonCreator
    public ResultDetail(@JsonProperty("code") final String code,
                        @JsonProperty("message") final String message) {
        this.code = code;
        this.message = message;
    }

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
