/*
 * Carries one social page entry between JSON and the app: Jackson builds it through the annotated
 * constructor and writes it back through the annotated getters, leaving out any null field.
 */
package via.rider.frontend.entity.social;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A social network page the rider can follow.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocialLink implements Serializable {
    private final String type;
    private final String url;
    private final String pageId;

    /**
     * Keys are in snake case, so JSON page_id fills pageId; by Jackson's default, a key missing
     * from the JSON arrives as null.
     */
    @JsonCreator
    public SocialLink(@JsonProperty("type") final String type,
                      @JsonProperty("url") final String url,
                      @JsonProperty("page_id") final String pageId) {
        this.type = type;
        this.url = url;
        this.pageId = pageId;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("page_id")
    public String getPageId() {
        return pageId;
    }
}
