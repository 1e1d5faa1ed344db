/*
 * A support-chat topic given as an id and a display title, read by Jackson through the constructor
 * and written back under the same keys.
 */
package via.rider.frontend.booking.support.messaging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A topic the rider can open a support chat about.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SupportTopic implements Serializable {
    private final String id;
    private final String title;

    /**
     * Either value may be null when its key is absent, and null ones are left out when the object
     * is serialized.
     */
    @JsonCreator
    public SupportTopic(@JsonProperty("id") final String id,
                        @JsonProperty("title") final String title) {
        this.id = id;
        this.title = title;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
