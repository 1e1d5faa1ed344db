/*
 * Carries one CityInfo object for the city query, built through the annotated constructor with the
 * uuid passed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.city.CityInfo;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/city/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CityResponse extends BaseResponse {
    /**
     * This is null when city_info is missing from the JSON, and it is then left out on output.
     */
    private final CityInfo cityInfo;

    @JsonCreator
    public CityResponse(@JsonProperty("uuid") final String uuid,
                        @JsonProperty("city_info") final CityInfo cityInfo) {
        super(uuid);
        this.cityInfo = cityInfo;
    }

    @JsonProperty("city_info")
    public CityInfo getCityInfo() {
        return cityInfo;
    }
}
