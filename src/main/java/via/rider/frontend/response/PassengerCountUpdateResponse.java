/*
 * Reports a passenger-count update with two flags, success and possible, plus the new count, the
 * ride id and an optional announcement. All of them are bound by key through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/passengercountchange/update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PassengerCountUpdateResponse extends BaseResponse {
    private final boolean success;
    /**
     * Both flags are primitive, so a reply lacking either key reads as false, and both are always
     * written. Success false with possible true can be represented, and nothing here ties the two
     * flags together.
     */
    private final boolean possible;
    /**
     * These are boxed, so an absent new_count or ride_id stays null and is omitted on output
     * instead of becoming 0. Unboxing either one when it is null throws NullPointerException.
     */
    private final Integer newCount;
    private final Long rideId;
    private final Announcement announcement;

    @JsonCreator
    public PassengerCountUpdateResponse(@JsonProperty("uuid") final String uuid,
                                        @JsonProperty("success") final boolean success,
                                        @JsonProperty("possible") final boolean possible,
                                        @JsonProperty("new_count") final Integer newCount,
                                        @JsonProperty("ride_id") final Long rideId,
                                        @JsonProperty("announcement") final Announcement announcement) {
        super(uuid);
        this.success = success;
        this.possible = possible;
        this.newCount = newCount;
        this.rideId = rideId;
        this.announcement = announcement;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return success;
    }

    @JsonProperty("possible")
    public boolean isPossible() {
        return possible;
    }

    @JsonProperty("new_count")
    public Integer getNewCount() {
        return newCount;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
