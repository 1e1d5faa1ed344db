/*
 * Reply to the route call, carrying the route as one polyline string next to the uuid. Jackson
 * builds it through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/route/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RouteResponse extends BaseResponse {
    /**
     * Kept as the raw string received; this class does no decoding of it.
     */
    private final String polyline;

    @JsonCreator
    public RouteResponse(@JsonProperty("uuid") final String uuid,
                         @JsonProperty("polyline") final String polyline) {
        super(uuid);
        this.polyline = polyline;
    }

    @JsonProperty("polyline")
    public String getPolyline() {
        return polyline;
    }
}
