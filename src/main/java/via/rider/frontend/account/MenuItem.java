package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Menu item with a title and a visibility flag.
 */
public class MenuItem implements Serializable {
    /**
     * Final, while menuTitle is package-private and not final, so code in this package may change
     * the title.
     */
    @JsonProperty("should_show")
    private final boolean shouldShow;

    @JsonProperty("menu_title")
    String menuTitle;

    /**
     * Constructor for a valid {@link MenuItem}.
     *
     * @param shouldShow if this item should be shown or not.
     * @param menuTitle  the menu title.
     */
    @JsonCreator
    public MenuItem(@JsonProperty("should_show") final boolean shouldShow, @JsonProperty("menu_title") final String menuTitle) {
        this.shouldShow = shouldShow;
        this.menuTitle = menuTitle;
    }

    /**
     * Gets the title of this menu section.
     * @return the menu title
     */
    @JsonProperty("menu_title")
    public String getMenuTitle() {
        return menuTitle;
    }

    @JsonProperty("should_show")
    public boolean isShouldShow() {
        return shouldShow;
    }
}
