/*
 * Pairs an enum call type with a flat string-to-string parameter map and the common rider fields,
 * serialized under request_type and params.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/map/api/get: which Google web call the backend makes and its query
 * parameters (named as Google names them).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MapRequest extends BaseRiderRequest {
    /**
     * Jackson serializes it as the enum constant's name, for example "GEOCODE", since
     * MapRequestType declares no custom mapping.
     */
    private final MapRequestType requestType;
    /**
     * Written as a JSON object with string values. The map is kept by reference, and an empty map
     * still appears as "params":{} because only null is skipped.
     */
    private final Map<String,String> params;

    @JsonCreator
    public MapRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                      @JsonProperty("city_id") final Long cityId,
                      @JsonProperty("client_details") final ClientDetails clientDetails,
                      @JsonProperty("request_type") final MapRequestType requestType,
                      @JsonProperty("params") final Map<String,String> params) {
        super(whosAsking, cityId, clientDetails);
        this.requestType = requestType;
        this.params = params;
    }

    @JsonProperty("request_type")
    public MapRequestType getRequestType() {
        return requestType;
    }

    @JsonProperty("params")
    public Map<String,String> getParams() {
        return params;
    }
}
