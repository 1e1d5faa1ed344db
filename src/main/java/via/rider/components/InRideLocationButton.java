package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import tcl.lyon.R;
import via.rider.model.LocationButtonType;

/**
 * The map button shown during a ride that centres the map on the car (or on the rider).
 */
public class InRideLocationButton extends AppCompatImageButton {

    public InRideLocationButton(Context context) {
        super(context);
        init();
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_focus_map_btn);
        setImageResource(R.drawable.ic_car_location);
    }

    /**
     * Shows the car for CURRENT_CAR_LOCATION, the rider's location otherwise.
     */
    public void setButtonType(LocationButtonType buttonType) {
        setImageResource(buttonType == LocationButtonType.CURRENT_CAR_LOCATION ? R.drawable.ic_car_location : R.drawable.ic_current_location);
    }
}
