/*
 * Carries a map of text strings keyed by string, plus the uuid passed to the base response.
 * DetailsResponse reuses this shape unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Texts of the enjoy-the-ride screen.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EnjoyTheRideStringsResponse extends BaseResponse {
    /**
     * getStrings returns the very map instance the constructor received, not a copy. An absent
     * strings key leaves it null.
     */
    private final Map<String,String> strings;

    @JsonCreator
    public EnjoyTheRideStringsResponse(@JsonProperty("uuid") final String uuid,
                                       @JsonProperty("strings") final Map<String,String> strings) {
        super(uuid);
        this.strings = strings;
    }

    @JsonProperty("strings")
    public Map<String,String> getStrings() {
        return strings;
    }
}
