/*
 * Holds the body of a ride cancellation. The creator constructor reads the three shared keys plus
 * ride_id, ride_supplier and source, and hands the shared ones to BaseRiderRequest. The getters
 * write the rest back under the same keys. Null values are dropped from the written JSON, so an
 * unset source or supplier never appears.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/cancel.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideCancelRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * Stored as Jackson builds it, and written back in whatever shape RideSupplier's own mapping
     * produces.
     */
    private final RideSupplier rideSupplier;
    private final String source;

    @JsonCreator
    public RideCancelRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                             @JsonProperty("city_id") final Long cityId,
                             @JsonProperty("client_details") final ClientDetails clientDetails,
                             @JsonProperty("ride_id") final Long rideId,
                             @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                             @JsonProperty("source") final String source) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.rideSupplier = rideSupplier;
        this.source = source;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }
}
