/*
 * Holds one way of sharing a referral code, with the texts and link that go with it. These are six
 * strings that Jackson reads through the annotated constructor and writes back through the
 * annotated getters. Any of them may be null, and a null field is left out of written JSON.
 */
package via.rider.frontend.entity.social;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A way to share the referral code and its texts.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ShareInfo implements Serializable {
    /**
     * A free string rather than an enum, so unknown share kinds are accepted as they are, and
     * callers compare the text themselves.
     */
    private final String type;
    private final String shareMessage;
    private final String emailSubject;
    private final String emailBody;
    private final String shareUrl;
    /**
     * Stored as given like the other texts; nothing here builds it from the share message or the
     * share url.
     */
    private final String facebookWithPromoCode;

    @JsonCreator
    public ShareInfo(@JsonProperty("type") final String type,
                     @JsonProperty("share_message") final String shareMessage,
                     @JsonProperty("email_subject") final String emailSubject,
                     @JsonProperty("email_body") final String emailBody,
                     @JsonProperty("share_url") final String shareUrl,
                     @JsonProperty("facebook_with_promo_code") final String facebookWithPromoCode) {
        this.type = type;
        this.shareMessage = shareMessage;
        this.emailSubject = emailSubject;
        this.emailBody = emailBody;
        this.shareUrl = shareUrl;
        this.facebookWithPromoCode = facebookWithPromoCode;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }

    @JsonProperty("email_subject")
    public String getEmailSubject() {
        return emailSubject;
    }

    @JsonProperty("email_body")
    public String getEmailBody() {
        return emailBody;
    }

    @JsonProperty("share_url")
    public String getShareUrl() {
        return shareUrl;
    }

    @JsonProperty("facebook_with_promo_code")
    public String getFacebookWithPromoCode() {
        return facebookWithPromoCode;
    }
}
