/*
 * Holds what the splash screen shows: an image url, a background color string and a duration under
 * "duration_millis", each read through the annotated constructor and left out of the JSON when
 * null.
 */
package via.rider.frontend.ride.splash;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What the splash screen shows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SplashMetaData implements Serializable {
    private final String imageUrl;
    private final String backgroundColor;
    /**
     * A Long, so an absent duration stays null and can be told apart from an explicit 0; nothing
     * here bounds it.
     */
    private final Long durationMillis;

    @JsonCreator
    public SplashMetaData(@JsonProperty("image_url") final String imageUrl,
                          @JsonProperty("background_color") final String backgroundColor,
                          @JsonProperty("duration_millis") final Long durationMillis) {
        this.imageUrl = imageUrl;
        this.backgroundColor = backgroundColor;
        this.durationMillis = durationMillis;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("background_color")
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @JsonProperty("duration_millis")
    public Long getDurationMillis() {
        return durationMillis;
    }
}
