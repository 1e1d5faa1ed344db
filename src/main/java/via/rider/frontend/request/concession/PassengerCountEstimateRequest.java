/*
 * Request body naming a ride, a proposed passenger count and a device id, together with the common
 * rider fields. It is the count-change shape with device_id added.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/passengercountchange/estimate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerCountEstimateRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * Nothing here checks the count, so the request carries whatever integer it is given; null
     * drops the key.
     */
    private final Integer newCount;
    /**
     * Sent under device_id, the same key LoginRequest uses. An empty string is still written; only
     * null is left out.
     */
    private final String deviceId;

    @JsonCreator
    public PassengerCountEstimateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                         @JsonProperty("city_id") final Long cityId,
                                         @JsonProperty("client_details") final ClientDetails clientDetails,
                                         @JsonProperty("ride_id") final Long rideId,
                                         @JsonProperty("new_count") final Integer newCount,
                                         @JsonProperty("device_id") final String deviceId) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.newCount = newCount;
        this.deviceId = deviceId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("new_count")
    public Integer getNewCount() {
        return newCount;
    }

    @JsonProperty("device_id")
    public String getDeviceId() {
        return deviceId;
    }
}
