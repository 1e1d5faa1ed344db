/*
 * Returns the list of passenger types from the key plus_one_types, next to the uuid kept by the
 * base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.passenger.PassengerType;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/plusonetypes/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerTypesResponse extends BaseResponse {
    /**
     * The Java name is singular while the JSON key is plural, and only the annotation key matters
     * to Jackson. The list may be null or empty exactly as sent.
     */
    private final List<PassengerType> plusOneType;

    @JsonCreator
    public PassengerTypesResponse(@JsonProperty("uuid") final String uuid,
                                  @JsonProperty("plus_one_types") final List<PassengerType> plusOneType) {
        super(uuid);
        this.plusOneType = plusOneType;
    }

    @JsonProperty("plus_one_types")
    public List<PassengerType> getPlusOneType() {
        return plusOneType;
    }
}
