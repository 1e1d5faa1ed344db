/*
 * Carries an error code, message and title that the server puts inside an otherwise successful
 * answer. The announcement is passed on to AnnouncementResponse, which keeps it.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error the server reports inside a successful answer, with the announcement to show the rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RideError extends AnnouncementResponse {
    /**
     * Boxed, so a missing code is null instead of 0.
     */
    private final Integer code;
    private final String message;
    private final String title;

    @JsonCreator
    public RideError(@JsonProperty("code") final Integer code,
                     @JsonProperty("message") final String message,
                     @JsonProperty("title") final String title,
                     @JsonProperty("announcement") final Announcement announcement) {
        // Java requires the superclass call first, so the announcement is handed up before this
        // class stores its own three fields.
        super(announcement);
        this.code = code;
        this.message = message;
        this.title = title;
    }

    @JsonProperty("code")
    public Integer getCode() {
        return code;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
