/*
 * Request body reporting a ride id, a position and a battery-saving flag along with the common
 * rider fields. Every field is optional and is dropped from the JSON when null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/heartbeat: the rider's ride and position.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HeartbeatRequest extends BaseRiderRequest {
    /**
     * Uses the same ride_id key as the other ride-scoped requests in this package.
     */
    private final Long rideId;
    /**
     * Nested under location in whatever form GeoPoint serializes to.
     */
    private final GeoPoint location;
    /**
     * Boxed so an unset flag is omitted instead of being sent as false.
     */
    private final Boolean batteryEfficientMode;

    @JsonCreator
    public HeartbeatRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                            @JsonProperty("city_id") final Long cityId,
                            @JsonProperty("client_details") final ClientDetails clientDetails,
                            @JsonProperty("ride_id") final Long rideId,
                            @JsonProperty("location") final GeoPoint location,
                            @JsonProperty("battery_efficient_mode") final Boolean batteryEfficientMode) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.location = location;
        this.batteryEfficientMode = batteryEfficientMode;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("location")
    public GeoPoint getLocation() {
        return location;
    }

    /**
     * Annotated explicitly because Jackson's default detection treats is-prefixed methods as
     * getters only when they return primitive boolean.
     */
    @JsonProperty("battery_efficient_mode")
    public Boolean isBatteryEfficientMode() {
        return batteryEfficientMode;
    }
}
