package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The map screen's drawer layout: the side menu opens from the start edge, by the menu button or
 * (while allowed) by a swipe.
 */
public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(Context context) {
        super(context);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isAnyDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void setDrawerSwipeEnabled(boolean enabled) {
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Opens the side menu, or closes it when open. It slides unless a sheet is expanded over the
     * map, in which case it opens and closes at once.
     */
    public void toggle(boolean isSheetExpanded) {
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START, !isSheetExpanded);
        } else {
            openDrawer(GravityCompat.START, !isSheetExpanded);
        }
    }
}
