/*
 * Returns the outcome of a profile update: the rider's profile, an optional message and an
 * optional Announcement, with the uuid sent to the base response. Jackson builds it through the
 * annotated constructor and leaves out any field that is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/profile/update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProfileUpdateResponse extends BaseResponse {
    /**
     * The profile is typed as AccountCreateRequest from the account package, written fully
     * qualified; Jackson reads rider_profile into that type, so the JSON must fit that class's
     * shape.
     */
    private final via.rider.frontend.account.AccountCreateRequest riderProfile;
    private final String message;
    private final Announcement announcement;

    @JsonCreator
    public ProfileUpdateResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("rider_profile") final via.rider.frontend.account.AccountCreateRequest riderProfile,
                                 @JsonProperty("message") final String message,
                                 @JsonProperty("announcement") final Announcement announcement) {
        super(uuid);
        this.riderProfile = riderProfile;
        this.message = message;
        this.announcement = announcement;
    }

    @JsonProperty("rider_profile")
    public via.rider.frontend.account.AccountCreateRequest getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
