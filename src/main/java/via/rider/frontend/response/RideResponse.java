/*
 * Reply to the tipping calls. It adds no fields and forwards uuid, ride_id, title and the
 * TipOption list unchanged to TippingInfoResponse, so all of its JSON fields come from that
 * parent, built through this class's own creator.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of /ops/rider/ride/tipping and /ops/rider/ride/tipping/post_ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideResponse extends TippingInfoResponse {
    @JsonCreator
    public RideResponse(@JsonProperty("uuid") final String uuid,
                        @JsonProperty("ride_id") final Long rideId,
                        @JsonProperty("title") final String title,
                        @JsonProperty("options") final List<TipOption> options) {
        super(uuid, rideId, title, options);
    }
}
