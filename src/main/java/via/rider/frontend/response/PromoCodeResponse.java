/*
 * Carries the result of applying a promo code as an optional message and an optional Announcement,
 * with the uuid passed to the base response; either field is omitted from the written JSON when
 * null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/promo_code/apply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PromoCodeResponse extends BaseResponse {
    private final String message;
    /**
     * Uses the same Announcement type as ProfileUpdateResponse, so both answers carry one in the
     * same shape.
     */
    private final Announcement announcement;

    @JsonCreator
    public PromoCodeResponse(@JsonProperty("uuid") final String uuid,
                             @JsonProperty("message") final String message,
                             @JsonProperty("announcement") final Announcement announcement) {
        super(uuid);
        this.message = message;
        this.announcement = announcement;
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
