/*
 * Holds four page links as strings that Jackson reads through the creator and writes back through
 * the annotated getters; no link is checked or parsed here.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Links of the legal and help pages.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationLinks implements Serializable {
    private final String privacyPolicyLink;
    private final String faqLink;
    private final String subscriptionTermsOfUseLink;
    private final String termsOfUseLink;

    /**
     * Each link is optional: an absent key leaves its field null, and NON_NULL then drops it when
     * the object is written, so callers must handle null.
     */
    @JsonCreator
    public ConfigurationLinks(@JsonProperty("privacy_policy_link") final String privacyPolicyLink,
                              @JsonProperty("faq_link") final String faqLink,
                              @JsonProperty("subscription_terms_of_use_link") final String subscriptionTermsOfUseLink,
                              @JsonProperty("terms_of_use_link") final String termsOfUseLink) {
        this.privacyPolicyLink = privacyPolicyLink;
        this.faqLink = faqLink;
        this.subscriptionTermsOfUseLink = subscriptionTermsOfUseLink;
        this.termsOfUseLink = termsOfUseLink;
    }

    @JsonProperty("privacy_policy_link")
    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    @JsonProperty("faq_link")
    public String getFaqLink() {
        return faqLink;
    }

    /**
     * Kept apart from termsOfUseLink under its own key, subscription_terms_of_use_link, so the two
     * pages can differ.
     */
    @JsonProperty("subscription_terms_of_use_link")
    public String getSubscriptionTermsOfUseLink() {
        return subscriptionTermsOfUseLink;
    }

    @JsonProperty("terms_of_use_link")
    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }
}
