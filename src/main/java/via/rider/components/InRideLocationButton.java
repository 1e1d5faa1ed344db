package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import tcl.lyon.R;
import via.rider.model.LocationButtonType;

/**
 * The map button shown during a ride that centres the map on the car.
 */
public class InRideLocationButton extends AppCompatImageButton {

    private LocationButtonType buttonType;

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

    public void setButtonType(LocationButtonType buttonType) {
        this.buttonType = buttonType;
    }
}
