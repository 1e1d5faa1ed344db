/*
 * A button of a multi-leg route, given as a label text and a url, read through the annotated
 * constructor and written back with null fields left out.
 */
package via.rider.frontend.ride.multileg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The button of a multi-leg route.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CallToAction implements Serializable {
    private final String text;
    /**
     * Kept as an unchecked string; nothing here validates or opens it.
     */
    private final String url;

    @JsonCreator
    public CallToAction(@JsonProperty("text") final String text,
                        @JsonProperty("url") final String url) {
        this.text = text;
        this.url = url;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
