/*
 * Holds a city's side menu as a list of MenuItem with a version number, parsed by Jackson from
 * city_id, version and menu_items; isValid tells callers whether the menu has anything to show.
 */
package via.rider.frontend.entity.config.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The side menu of a city and its version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuMetadata implements Serializable {
    /**
     * Primitive longs, so a missing city_id or version reads as 0 under Jackson's defaults and is
     * always written, never omitted by NON_NULL.
     */
    private final long cityId;
    private final long version;
    private final List<MenuItem> menuItems;

    @JsonCreator
    public MenuMetadata(@JsonProperty("city_id") final long cityId,
                        @JsonProperty("version") final long version,
                        @JsonProperty("menu_items") final List<MenuItem> menuItems) {
        this.cityId = cityId;
        this.version = version;
        this.menuItems = menuItems;
    }

    @JsonProperty("city_id")
    public long getCityId() {
        return cityId;
    }

    @JsonProperty("version")
    public long getVersion() {
        return version;
    }

    @JsonProperty("menu_items")
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * A menu is usable when it has at least one item.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isValid() {
        // Example: a null list or [] gives false, one item gives true; the @JsonIgnore above keeps
        // this is-getter from being written as a valid property.
        return menuItems != null && !menuItems.isEmpty();
    }
}
