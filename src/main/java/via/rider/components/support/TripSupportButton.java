package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import tcl.lyon.R;
import via.rider.frontend.booking.support.TripSupport;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The map button that opens the trip's support actions. It shows only while the ride offers
 * trip support; the callback hears whether it is now visible.
 */
public class TripSupportButton extends AppCompatImageButton {

    private static final String ICON_STATE_SHOWN = "shown";
    private static final String ICON_STATE_HIDDEN = "hidden";

    @Nullable
    private TripSupport tripSupport;

    public TripSupportButton(Context context) {
        super(context);
        init();
    }

    public TripSupportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_focus_map_btn);
        setImageResource(R.drawable.ic_support_follow_facebook);
        setContentDescription(getContext().getString(R.string.support_title));
    }

    public void setTripSupport(@Nullable TripSupport tripSupport, ActionCallback<Boolean> onVisibilityChanged) {
        update(tripSupport, onVisibilityChanged);
    }

    public void update(@Nullable TripSupport tripSupport, ActionCallback<Boolean> onVisibilityChanged) {
        this.tripSupport = tripSupport;
        boolean visible = tripSupport != null;
        setVisibility(visible ? VISIBLE : GONE);
        if (onVisibilityChanged != null) {
            onVisibilityChanged.call(visible);
        }
    }

    /**
     * @param withMargins whether the button's top and bottom margins count
     * @return the height the button takes on the screen, 0 while hidden
     */
    public int getVisibleHeight(boolean withMargins) {
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        if (withMargins && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            height += params.topMargin + params.bottomMargin;
        }
        return height;
    }

    /**
     * @return "shown" or "hidden", as the analytics events report the icon
     */
    public String getIconStateForMParticle() {
        return getVisibility() == VISIBLE ? ICON_STATE_SHOWN : ICON_STATE_HIDDEN;
    }
}
