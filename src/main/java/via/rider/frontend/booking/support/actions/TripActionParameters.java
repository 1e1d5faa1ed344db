/*
 * Holds the parameters the server sends for an in-ride support action, each of which may be
 * absent: a masked phone, a help-center link, a category id, enrichment data and a
 * zopimChatAccountKey. Jackson builds it through the annotated constructor and writes it back
 * through the getters under the same snake_case keys, leaving out any field that is null.
 */
package via.rider.frontend.booking.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where an in-ride support action leads.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TripActionParameters implements Serializable {
    private final String maskedPhone;
    private final String helpCenterUrl;
    private final String categoryId;
    private final EnrichmentData enrichmentData;
    private final String zopimChatAccountKey;

    /**
     * Any argument is null when its key is missing from the JSON, and nothing here checks them, so
     * callers must null-check each value before using it.
     */
    @JsonCreator
    public TripActionParameters(@JsonProperty("masked_phone") final String maskedPhone,
                                @JsonProperty("help_center_url") final String helpCenterUrl,
                                @JsonProperty("category_id") final String categoryId,
                                @JsonProperty("enrichment_data") final EnrichmentData enrichmentData,
                                @JsonProperty("zopim_chat_account_key") final String zopimChatAccountKey) {
        this.maskedPhone = maskedPhone;
        this.helpCenterUrl = helpCenterUrl;
        this.categoryId = categoryId;
        this.enrichmentData = enrichmentData;
        this.zopimChatAccountKey = zopimChatAccountKey;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return maskedPhone;
    }

    @JsonProperty("help_center_url")
    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    @JsonProperty("category_id")
    public String getCategoryId() {
        return categoryId;
    }

    @JsonProperty("enrichment_data")
    public EnrichmentData getEnrichmentData() {
        return enrichmentData;
    }

    @JsonProperty("zopim_chat_account_key")
    public String getZopimChatAccountKey() {
        return zopimChatAccountKey;
    }
}
