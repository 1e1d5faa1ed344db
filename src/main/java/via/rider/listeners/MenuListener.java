package via.rider.listeners;

import via.rider.frontend.entity.config.menu.SideMenuItem;
import via.rider.model.MenuFeature;

/**
 * Told the side menu item the rider picked.
 */
public interface MenuListener {

    void onMenuItemSelected(MenuFeature feature, SideMenuItem menuItem);
}
