/*
 * Request body carrying a geographic point and a free-form context string alongside the common
 * rider fields; both are optional under the class-wide NON_NULL rule.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/city/get: the point whose city is asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CityRequest extends BaseRiderRequest {
    /**
     * With location null, only the common fields and request_context (if set) appear in the JSON.
     */
    private final GeoPoint location;
    /**
     * Kept as a raw string with no set of allowed values in this class; an empty string is still
     * sent, and only null is dropped.
     */
    private final String requestContext;

    @JsonCreator
    public CityRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                       @JsonProperty("city_id") final Long cityId,
                       @JsonProperty("client_details") final ClientDetails clientDetails,
                       @JsonProperty("location") final GeoPoint location,
                       @JsonProperty("request_context") final String requestContext) {
        super(whosAsking, cityId, clientDetails);
        this.location = location;
        this.requestContext = requestContext;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }

    @JsonProperty("request_context")
    public String getRequestContext() {
        return requestContext;
    }
}
