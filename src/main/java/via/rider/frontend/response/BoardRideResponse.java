/*
 * Answer to the board request sent by BoardRideRequest. Its only payload is an optional
 * announcement, and the uuid is handed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /rider/trip/ride/board.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BoardRideResponse extends BaseResponse {
    /**
     * This is null when the server sends no announcement, so callers must check it before showing
     * it.
     */
    private final Announcement announcement;

    @JsonCreator
    public BoardRideResponse(@JsonProperty("uuid") final String uuid,
                             @JsonProperty("announcement") final Announcement announcement) {
        super(uuid);
        this.announcement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
