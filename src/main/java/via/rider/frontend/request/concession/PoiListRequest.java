/*
 * Asks for points of interest of the listed types for one rider. Besides the Jackson creator, it
 * has a shorter constructor that leaves the rider-request fields it lacks as null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/poi/get: the POI types the map shows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PoiListRequest extends BaseRiderRequest {
    private final Long riderId;
    /**
     * Sent under auth_token next to rider_id; neither value is checked here.
     */
    private final String authToken;
    /**
     * The list is stored and returned as passed, with no copy. An empty list is still written as
     * an empty array, while null drops the key.
     */
    private final List<String> poiTypes;

    @JsonCreator
    public PoiListRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                          @JsonProperty("city_id") final Long cityId,
                          @JsonProperty("client_details") final ClientDetails clientDetails,
                          @JsonProperty("rider_id") final Long riderId,
                          @JsonProperty("auth_token") final String authToken,
                          @JsonProperty("poi_types") final List<String> poiTypes) {
        super(whosAsking, cityId, clientDetails);
        this.riderId = riderId;
        this.authToken = authToken;
        this.poiTypes = poiTypes;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return authToken;
    }

    @JsonProperty("poi_types")
    public List<String> getPoiTypes() {
        return poiTypes;
    }

    /**
     * The body as the map builds it: city, rider, token and the POI types.
     */
    public PoiListRequest(final Long cityId, final Long riderId, final String authToken, final List<String> poiTypes) {
        // Delegates to the creator with whos_asking and client_details set to null, so those two
        // shared fields stay null in bodies built this way.
        this(null, cityId, null, riderId, authToken, poiTypes);
    }
}
