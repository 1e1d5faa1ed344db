package via.rider.activities;

import tcl.lyon.R;

/**
 * The rider's favorite addresses (menu and deep link).
 */
public class FavoritesActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_favorites;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    }
}
