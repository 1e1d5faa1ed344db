/*
 * Request body made only of the common rider fields, so its JSON has at most whos_asking, city_id
 * and client_details.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body of /rider/trip/plusonetypes/get.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerTypesRequest extends BaseRiderRequest {
    @JsonCreator
    public PassengerTypesRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                                 @JsonProperty("city_id") final Long cityId,
                                 @JsonProperty("client_details") final ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
    }
}
