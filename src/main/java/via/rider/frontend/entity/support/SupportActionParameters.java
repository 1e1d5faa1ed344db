/*
 * Holds four optional targets of a support action as plain strings, with no checks or parsing of
 * any of them; the class does not say which field goes with which open mode.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where a support action leads.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportActionParameters implements Serializable {
    private final String url;
    private final String helpCenterUrl;
    private final String categoryId;
    private final String supportEmail;

    /**
     * Each snake-case JSON key fills the matching field, e.g. help_center_url into helpCenterUrl;
     * a missing key leaves that field null, and a null field is left out of the written JSON.
     */
    @JsonCreator
    public SupportActionParameters(@JsonProperty("url") final String url,
                                   @JsonProperty("help_center_url") final String helpCenterUrl,
                                   @JsonProperty("category_id") final String categoryId,
                                   @JsonProperty("support_email") final String supportEmail) {
        this.url = url;
        this.helpCenterUrl = helpCenterUrl;
        this.categoryId = categoryId;
        this.supportEmail = supportEmail;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("help_center_url")
    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    @JsonProperty("category_id")
    public String getCategoryId() {
        return categoryId;
    }

    @JsonProperty("support_email")
    public String getSupportEmail() {
        return supportEmail;
    }
}
