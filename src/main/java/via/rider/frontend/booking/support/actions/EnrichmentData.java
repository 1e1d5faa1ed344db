/*
 * Holds the single URL attached to an in-ride support action. It is read from url and left out on
 * output when null.
 */
package via.rider.frontend.booking.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra data of an in-ride support action.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EnrichmentData implements Serializable {
    private final String url;

    @JsonCreator
    public EnrichmentData(@JsonProperty("url") final String url) {
        this.url = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
