/*
 * Asks for the whitelisted spots of a zone. The creator constructor reads zone_id and a GeoPoint
 * location beside the shared fields sent to BaseRiderRequest, and the getters write them back
 * under the same keys, leaving out nulls.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/polygon/whitelist: the zone whose pickup or dropoff spots are asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WhitelistRequest extends BaseRiderRequest {
    /**
     * Boxed Integer, so a missing zone_id stays null; nothing here requires location to lie inside
     * that zone.
     */
    private final Integer zoneId;
    private final GeoPoint location;

    @JsonCreator
    public WhitelistRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("zone_id") final Integer zoneId,
                            @JsonProperty("location") final GeoPoint location) {
        super(whosAsking, cityId, clientDetails);
        this.zoneId = zoneId;
        this.location = location;
    }

    @JsonProperty("zone_id")
    public Integer getZoneId() {
        return zoneId;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }
}
