/*
 * Names one menu entry through the menu_name key. The class is Serializable and holds only that
 * string, which Jackson sets through the constructor and omits on output when it is null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A menu entry the account answer names.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuItemInfo implements Serializable {
    private final String menuName;

    @JsonCreator
    public MenuItemInfo(@JsonProperty("menu_name") final String menuName) {
        this.menuName = menuName;
    }

    @JsonProperty("menu_name")
    public String getMenuName() {
        return menuName;
    }
}
