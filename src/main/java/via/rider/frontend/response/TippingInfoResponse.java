/*
 * Carries a ride's tipping data: the ride id, a title and the list of TipOption choices, on top of
 * the uuid that the BaseResponse constructor receives. Jackson creates it from the constructor,
 * and null fields are skipped on output.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Tip options of a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TippingInfoResponse extends BaseResponse {
    private final Long rideId;
    private final String title;
    private final List<TipOption> options;

    @JsonCreator
    public TippingInfoResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("ride_id") final Long rideId,
                               @JsonProperty("title") final String title,
                               @JsonProperty("options") final List<TipOption> options) {
        super(uuid);
        this.rideId = rideId;
        this.title = title;
        // The list is stored as given, not copied; a missing "options" key leaves it null rather
        // than empty, so readers must check for null.
        this.options = options;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("options")
    public List<TipOption> getOptions() {
        return options;
    }
}
