/*
 * Jackson wrapper that carries one Announcement under "announcement". The creator reads it and the
 * getter writes it back. A response without one leaves the field null, which NON_NULL then omits.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An answer that carries an announcement to show.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AnnouncementResponse implements Serializable {
    private final Announcement announcement;

    @JsonCreator
    public AnnouncementResponse(@JsonProperty("announcement") final Announcement announcement) {
        this.announcement = announcement;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
