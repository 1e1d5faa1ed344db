/*
 * Immutable result of creating a rider account. It holds the BookingRequest identity, the account
 * record, several rider-facing texts and links, and an email-verification announcement. Jackson
 * builds it through the annotated constructor, handing the uuid to the base response. It writes
 * the object through the getters, leaving out any field that is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccount;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/create: the new rider's credentials and account, and what to tell the
 * rider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountCreateResponse extends BaseResponse {
    /**
     * This is the same BookingRequest type that the request classes take as credentials, so a
     * caller can pass it straight into them.
     */
    private final BookingRequest whoAmI;
    private final RiderAccount riderAccount;
    private final String message;
    /**
     * messageForWav and wavMessage are separate keys with separate values, and the code ties
     * neither to the other nor to message.
     */
    private final String messageForWav;
    private final String wavMessage;
    /**
     * Both links are plain strings, and nothing here parses or checks them as URLs.
     */
    private final String webLink;
    private final String appLink;
    private final Announcement emailVerificationAnnouncement;

    /**
     * All eight keys are optional on input. Each missing key leaves its field null, and that field
     * is then omitted when the object is written again.
     */
    @JsonCreator
    public AccountCreateResponse(@JsonProperty("uuid") final String uuid,
                                 @JsonProperty("who_am_i") final BookingRequest whoAmI,
                                 @JsonProperty("rider_account") final RiderAccount riderAccount,
                                 @JsonProperty("message") final String message,
                                 @JsonProperty("message_for_wav") final String messageForWav,
                                 @JsonProperty("wav_message") final String wavMessage,
                                 @JsonProperty("web_link") final String webLink,
                                 @JsonProperty("app_link") final String appLink,
                                 @JsonProperty("email_verification_announcement") final Announcement emailVerificationAnnouncement) {
        // Only the uuid goes to the base response.
        super(uuid);
        this.whoAmI = whoAmI;
        this.riderAccount = riderAccount;
        this.message = message;
        this.messageForWav = messageForWav;
        this.wavMessage = wavMessage;
        this.webLink = webLink;
        this.appLink = appLink;
        this.emailVerificationAnnouncement = emailVerificationAnnouncement;
    }

    @JsonProperty("who_am_i")
    public BookingRequest getWhoAmI() {
        return whoAmI;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message_for_wav")
    public String getMessageForWav() {
        return messageForWav;
    }

    @JsonProperty("wav_message")
    public String getWavMessage() {
        return wavMessage;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return webLink;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return appLink;
    }

    @JsonProperty("email_verification_announcement")
    public Announcement getEmailVerificationAnnouncement() {
        return emailVerificationAnnouncement;
    }
}
