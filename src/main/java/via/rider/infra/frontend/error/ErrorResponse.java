package via.rider.infra.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The body of a non-2xx answer of the backend. "type" names the error (the simple name of an
 * {@link APIError} subclass, e.g. "AuthError"); the other fields fill it. "contact_us",
 * "illegal_phone" and "url" are read only by the errors that carry them.
 */
public class ErrorResponse {
    private final String mType;
    private final String mMessage;
    private final String mFrontendError;
    private final Announcement mAnnouncement;
    private final Announcement mContactUs;
    private final Boolean mIllegalPhone;
    private final String mUrl;

    @JsonCreator
    public ErrorResponse(@JsonProperty("type") String type,
                         @JsonProperty("message") String message,
                         @JsonProperty("frontend_error") String frontendError,
                         @JsonProperty("announcement") Announcement announcement,
                         @JsonProperty("contact_us") Announcement contactUs,
                         @JsonProperty("illegal_phone") Boolean illegalPhone,
                         @JsonProperty("url") String url) {
        this.mType = type;
        this.mMessage = message;
        this.mFrontendError = frontendError;
        this.mAnnouncement = announcement;
        this.mContactUs = contactUs;
        this.mIllegalPhone = illegalPhone;
        this.mUrl = url;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("frontend_error")
    public String getFrontendError() {
        return mFrontendError;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    @JsonProperty("contact_us")
    public Announcement getContactUs() {
        return mContactUs;
    }

    @JsonProperty("illegal_phone")
    public Boolean getIllegalPhone() {
        return mIllegalPhone;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
