/*
 * One button of an announcement, with a label, an AnnouncementButtonAction and a url, read from
 * JSON through the constructor with any unknown keys ignored.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A button of an announcement: its label and the action it takes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButton implements Serializable {

    private final String label;
    /**
     * Under Jackson's default settings an action string that matches no AnnouncementButtonAction
     * constant fails deserialization, unless the reading ObjectMapper maps unknown enum values to
     * null.
     */
    private final AnnouncementButtonAction action;
    private final String url;

    @JsonCreator
    public AnnouncementButton(@JsonProperty("label") String label,
                              @JsonProperty("action") AnnouncementButtonAction action,
                              @JsonProperty("url") String url) {
        this.label = label;
        this.action = action;
        this.url = url;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("action")
    public AnnouncementButtonAction getAction() {
        return action;
    }
}
