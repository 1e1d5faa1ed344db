/*
 * Carries the estimate step's outcome as a success flag and an optional announcement. It has the
 * same shape as PassengerCountChangeResponse but is a separate type.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/passengercountchange/estimate.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerCountEstimateResponse extends BaseResponse {
    /**
     * This is a primitive, so a missing success key reads as false. A reply that carries only an
     * announcement therefore looks like a failed one.
     */
    private final boolean success;
    private final Announcement announcement;

    @JsonCreator
    public PassengerCountEstimateResponse(@JsonProperty("uuid") final String uuid,
                                          @JsonProperty("success") final boolean success,
                                          @JsonProperty("announcement") final Announcement announcement) {
        super(uuid);
        this.success = success;
        this.announcement = announcement;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
