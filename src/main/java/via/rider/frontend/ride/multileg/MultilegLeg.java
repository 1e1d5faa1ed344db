/*
 * Describes one leg of a multi-leg route with a type, a title, a subtitle and a polyline, all
 * plain strings. Jackson builds it through the annotated constructor, and any field missing from
 * the JSON stays null and is dropped when the object is written.
 */
package via.rider.frontend.ride.multileg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One leg of a multi-leg route.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MultilegLeg implements Serializable {
    private final String type;
    private final String title;
    private final String subtitle;
    /**
     * Kept as the string it arrives in; nothing here turns it into coordinates.
     */
    private final String polyline;

    @JsonCreator
    public MultilegLeg(@JsonProperty("type") final String type,
                       @JsonProperty("title") final String title,
                       @JsonProperty("subtitle") final String subtitle,
                       @JsonProperty("polyline") final String polyline) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.polyline = polyline;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return subtitle;
    }

    @JsonProperty("polyline")
    public String getPolyline() {
        return polyline;
    }
}
