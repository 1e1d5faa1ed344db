/*
 * Carries sharing data: a list of ShareInfo entries, a list of social links and a referral code.
 * Each is bound from its snake_case key and passed through untouched, next to the uuid kept by the
 * base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.social.ShareInfo;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /account/rider/share/get: the share texts and social links.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LocationResponse extends BaseResponse {
    /**
     * This field is bound to the singular key share_info, while the Java name ends in List. The
     * key in the annotations, not the field name, decides the JSON, so renaming here does not
     * change the wire format.
     */
    private final List<ShareInfo> shareInfoList;
    private final List<SocialLink> socialLinks;
    /**
     * A plain string stored as received. When null, it is omitted from output JSON rather than
     * written as null.
     */
    private final String referralCode;

    @JsonCreator
    public LocationResponse(@JsonProperty("uuid") final String uuid,
                            @JsonProperty("share_info") final List<ShareInfo> shareInfoList,
                            @JsonProperty("social_links") final List<SocialLink> socialLinks,
                            @JsonProperty("referral_code") final String referralCode) {
        super(uuid);
        this.shareInfoList = shareInfoList;
        this.socialLinks = socialLinks;
        this.referralCode = referralCode;
    }

    @JsonProperty("share_info")
    public List<ShareInfo> getShareInfoList() {
        return shareInfoList;
    }

    @JsonProperty("social_links")
    public List<SocialLink> getSocialLinks() {
        return socialLinks;
    }

    @JsonProperty("referral_code")
    public String getReferralCode() {
        return referralCode;
    }
}
