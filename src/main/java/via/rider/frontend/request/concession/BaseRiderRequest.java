/*
 * Holds the three fields every rider request body carries and maps them to their snake_case JSON
 * keys. Each concrete request's Jackson creator passes them up through the protected constructor
 * and then adds its own fields.
 */
package via.rider.frontend.request.concession;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;

/**
 * Body common to the rider calls: who asks, for which city, from which app version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class BaseRiderRequest implements Serializable {
    private final BookingRequest whosAsking;
    private final Long cityId;
    private final ClientDetails clientDetails;

    protected BaseRiderRequest(@JsonProperty("whos_asking") final BookingRequest whosAsking,
                               @JsonProperty("city_id") final Long cityId,
                               @JsonProperty("client_details") final ClientDetails clientDetails) {
        this.whosAsking = whosAsking;
        this.cityId = cityId;
        this.clientDetails = clientDetails;
    }

    @JsonProperty("whos_asking")
    public BookingRequest getWhosAsking() {
        return whosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("client_details")
    public ClientDetails getClientDetails() {
        return clientDetails;
    }
}
