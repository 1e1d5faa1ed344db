/*
 * Keeps one shared holder, created on the first getInstance call, for the last configured side
 * menu; NavigationDrawerFragment.refresh reads it and draws no menu rows while it is null.
 */
package via.rider.fragments;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.config.menu.MenuMetadata;

/**
 * Holds the side menu the backend configured last; the menu drawer shows it.
 */
public class RiderMenuManager {

    private static RiderMenuManager instance;

    @Nullable
    private MenuMetadata menuMetadata;

    public static synchronized RiderMenuManager getInstance() {
        if (instance == null) {
            instance = new RiderMenuManager();
        }
        return instance;
    }

    /**
     * Only stores the menu; an open drawer shows it after its next refresh.
     */
    public void updateMenuMetadata(@Nullable MenuMetadata menuMetadata) {
        this.menuMetadata = menuMetadata;
    }

    @Nullable
    MenuMetadata getMenuMetadata() {
        return menuMetadata;
    }
}
