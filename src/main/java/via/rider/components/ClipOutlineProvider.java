package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import tcl.lyon.R;

/**
 * Rounds a view's top or bottom corners (R.dimen.view_default_radius): the outline is a rounded
 * rectangle stretched past the other edge, so only the corners at the given edge are rounded.
 */
public class ClipOutlineProvider extends ViewOutlineProvider {

    public enum OutlinePosition {
        TOP,
        BOTTOM
    }

    private final OutlinePosition position;

    public ClipOutlineProvider(OutlinePosition position) {
        this.position = position;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int radius = view.getResources().getDimensionPixelSize(R.dimen.view_default_radius);
        if (position == OutlinePosition.TOP) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + radius, radius);
        } else {
            outline.setRoundRect(0, -radius, view.getWidth(), view.getHeight(), radius);
        }
    }
}
