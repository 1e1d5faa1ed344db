/*
 * Adds nothing to EnjoyTheRideStringsResponse: the constructor passes the uuid and the strings map
 * straight to it, so the same JSON shape gets a type of its own for Jackson to bind.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Answer of /account/rider/enjoy_ride/strings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DetailsResponse extends EnjoyTheRideStringsResponse {
    @JsonCreator
    public DetailsResponse(@JsonProperty("uuid") final String uuid,
                           @JsonProperty("strings") final Map<String,String> strings) {
        super(uuid, strings);
    }
}
