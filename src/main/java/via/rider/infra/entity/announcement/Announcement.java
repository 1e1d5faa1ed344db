package via.rider.infra.entity.announcement;

import android.text.TextUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * A message the backend (or the app itself) shows the rider in a dialog: a title, a body and the buttons to answer it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Serializable {

    private final long id;
    private final String body;
    private final List<AnnouncementButton> buttons;
    private final String imageUrl;
    private final String title;
    private final boolean dismissible;

    @JsonCreator
    public Announcement(@JsonProperty("id") long id,
                        @JsonProperty("body") String body,
                        @JsonProperty("buttons") List<AnnouncementButton> buttons,
                        @JsonProperty("image_url") String imageUrl,
                        @JsonProperty("title") String title,
                        @JsonProperty("dismissible") boolean dismissible) {
        this.id = id;
        this.body = body;
        this.buttons = buttons;
        this.imageUrl = imageUrl;
        this.title = title;
        this.dismissible = dismissible;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("buttons")
    public List<AnnouncementButton> getButtons() {
        return buttons;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    /** An announcement can be shown when it has a text and at least one button to close it. */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(body) && buttons != null && !buttons.isEmpty();
    }
}
