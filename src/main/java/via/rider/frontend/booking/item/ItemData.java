/*
 * Immutable Jackson model of a list item's string id and display title. Both stay null when
 * missing and are then left out on output, and the id is kept as a String rather than a number.
 */
package via.rider.frontend.booking.item;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An item picked in a list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ItemData implements Serializable {
    private final String id;
    private final String title;

    @JsonCreator
    public ItemData(@JsonProperty("id") final String id,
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
