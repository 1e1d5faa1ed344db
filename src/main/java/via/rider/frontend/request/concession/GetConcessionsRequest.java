/*
 * Request body carrying up to three optional identifiers (a rider, a booking and a ride) beside
 * the common rider fields; each is written only when non-null.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /account/rider/concessions/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetConcessionsRequest extends BaseRiderRequest {
    /**
     * The three ids are boxed Longs, so none defaults to 0, and they are independent. Nothing here
     * requires any of them or checks that they agree. For example, rider_id 7 with booking and
     * ride null serializes with rider_id as the only extra key.
     */
    private final Long riderId;
    private final Long bookingId;
    private final Long rideId;

    @JsonCreator
    public GetConcessionsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails,
                                 @JsonProperty("rider_id") final Long riderId,
                                 @JsonProperty("booking_id") final Long bookingId,
                                 @JsonProperty("ride_id") final Long rideId) {
        super(whosAsking, cityId, clientDetails);
        this.riderId = riderId;
        this.bookingId = bookingId;
        this.rideId = rideId;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("booking_id")
    public Long getBookingId() {
        return bookingId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }
}
