/*
 * Request body with a ride id, a new passenger count and a list of passenger categories, plus the
 * common rider fields. Jackson maps each field to a snake_case key in both directions.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/passengercountchange/update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerCountUpdateRequest extends BaseRiderRequest {
    private final Long rideId;
    private final Integer newCount;
    /**
     * Each element is serialized the way PassengerCategory defines, and the list is stored and
     * returned by reference. Nothing here ties its size to newCount; for example, a count of 3
     * with a two-element list is accepted as is. Null omits plus_one_types, and an empty list is
     * written as [].
     */
    private final List<PassengerCategory> plusOneTypes;

    @JsonCreator
    public PassengerCountUpdateRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                       @JsonProperty("city_id") final Long cityId,
                                       @JsonProperty("client_details") final ClientDetails clientDetails,
                                       @JsonProperty("ride_id") final Long rideId,
                                       @JsonProperty("new_count") final Integer newCount,
                                       @JsonProperty("plus_one_types") final List<PassengerCategory> plusOneTypes) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.newCount = newCount;
        this.plusOneTypes = plusOneTypes;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("new_count")
    public Integer getNewCount() {
        return newCount;
    }

    @JsonProperty("plus_one_types")
    public List<PassengerCategory> getPlusOneTypes() {
        return plusOneTypes;
    }
}
