package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import tcl.lyon.R;
import via.rider.model.ButtonType;

/**
 * The map button that centres the map on the rider's location.
 */
public class CurrentLocationButton extends AppCompatImageButton {

    public CurrentLocationButton(Context context) {
        super(context);
        init();
    }

    public CurrentLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_focus_map_btn);
        setImageResource(R.drawable.ic_current_location);
    }

    /**
     * Shows the icon of the button's job (LOCATION: the rider's location).
     */
    public void setButtonType(ButtonType buttonType) {
        setImageResource(R.drawable.ic_current_location);
        setContentDescription(getContext().getString(R.string.current_location));
    }
}
