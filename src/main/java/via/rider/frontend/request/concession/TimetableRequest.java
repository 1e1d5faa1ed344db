/*
 * Requests a public transit timetable. The body carries a poi_id plus an origin and a destination
 * point, read by the constructor beside the shared fields handed to BaseRiderRequest. Nothing here
 * demands any of the three, so each may be null and is then left out of the written JSON.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /public_transit/timetable/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TimetableRequest extends BaseRiderRequest {
    /**
     * Boxed, so a missing poi_id stays null; it is not checked against the two points.
     */
    private final Long poiId;
    private final GeoPoint origin;
    private final GeoPoint destination;

    @JsonCreator
    public TimetableRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("poi_id") final Long poiId,
                            @JsonProperty("origin") final GeoPoint origin,
                            @JsonProperty("destination") final GeoPoint destination) {
        super(whosAsking, cityId, clientDetails);
        this.poiId = poiId;
        this.origin = origin;
        this.destination = destination;
    }

    @JsonProperty("poi_id")
    public Long getPoiId() {
        return poiId;
    }

    @JsonProperty("origin")
    public GeoPoint getOrigin() {
        return origin;
    }

    @JsonProperty("destination")
    public GeoPoint getDestination() {
        return destination;
    }
}
