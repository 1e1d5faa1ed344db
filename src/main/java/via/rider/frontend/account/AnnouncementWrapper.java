/*
 * Wraps an optional announcement under the JSON property "announcement". Jackson builds it through
 * the annotated constructor and leaves the property out on writing when the announcement is null.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

public class AnnouncementWrapper {
    /**
     * NON_NULL here and on the getter drops a null announcement from output rather than writing an
     * explicit null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("announcement")
    Announcement announcement;

    /**
     * Constructor for a wrapper around announcement.
     * @param announcement the announcement.
     */

    @JsonCreator
    public AnnouncementWrapper(@JsonProperty("announcement") final Announcement announcement) {
        this.announcement = announcement;
    }

    public @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("announcement") Announcement getAnnouncement() {
        return announcement;
    }
}
