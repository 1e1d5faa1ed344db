/*
 * Request body that names a ride, a free-text source and a supplier on top of the common rider
 * fields. It is immutable once built and round-trips through Jackson with the same snake_case keys
 * in both directions.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /ops/rider/ride/cancel/fee: the ride whose cancellation fee is asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CancellationDetailsRequest extends BaseRiderRequest {
    private final Long rideId;
    /**
     * Passed through as given, with no restriction on its values here, so an empty string is sent
     * as "" while null is omitted.
     */
    private final String source;
    /**
     * Serialized however RideSupplier itself serializes; a null supplier drops the ride_supplier
     * key.
     */
    private final RideSupplier rideSupplier;

    @JsonCreator
    public CancellationDetailsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                      @JsonProperty("city_id") final Long cityId,
                                      @JsonProperty("client_details") final ClientDetails clientDetails,
                                      @JsonProperty("ride_id") final Long rideId,
                                      @JsonProperty("source") final String source,
                                      @JsonProperty("ride_supplier") final RideSupplier rideSupplier) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.source = source;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
