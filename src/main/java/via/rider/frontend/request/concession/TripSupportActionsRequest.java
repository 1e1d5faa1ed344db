/*
 * Asks for the support actions of a trip. The creator constructor reads language, version,
 * rider_id and ride_status with the shared fields passed to BaseRiderRequest. The getters write
 * back only the values that are not null, under the same snake_case keys.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/support/action_list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripSupportActionsRequest extends BaseRiderRequest {
    private final String language;
    /**
     * Free-form text, kept as received and never parsed or compared here.
     */
    private final String version;
    private final Long riderId;
    /**
     * The status arrives as a bare Integer; its codes are not interpreted or checked here, and a
     * missing ride_status stays null.
     */
    private final Integer rideStatus;

    @JsonCreator
    public TripSupportActionsRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                     @JsonProperty("city_id") final Long cityId,
                                     @JsonProperty("client_details") final ClientDetails clientDetails,
                                     @JsonProperty("language") final String language,
                                     @JsonProperty("version") final String version,
                                     @JsonProperty("rider_id") final Long riderId,
                                     @JsonProperty("ride_status") final Integer rideStatus) {
        // Only the three shared values go to the superclass; the four fields below live only in
        // this class.
        super(whosAsking, cityId, clientDetails);
        this.language = language;
        this.version = version;
        this.riderId = riderId;
        this.rideStatus = rideStatus;
    }

    @JsonProperty("language")
    public String getLanguage() {
        return language;
    }

    @JsonProperty("version")
    public String getVersion() {
        return version;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("ride_status")
    public Integer getRideStatus() {
        return rideStatus;
    }
}
