/*
 * Wraps a list of Poi objects under the key pois with the request uuid sent to the base response;
 * the list is stored by reference and omitted from output when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/poi/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PoiListResponse extends BaseResponse {
    private final List<Poi> pois;

    @JsonCreator
    public PoiListResponse(@JsonProperty("uuid") final String uuid,
                           @JsonProperty("pois") final List<Poi> pois) {
        super(uuid);
        this.pois = pois;
    }

    @JsonProperty("pois")
    public List<Poi> getPois() {
        return pois;
    }
}
