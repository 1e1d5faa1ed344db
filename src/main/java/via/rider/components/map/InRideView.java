package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map screen's the panel shown during a ride (sharing the ride, spreading the word); its controller fills it.
 */
public class InRideView extends FrameLayout {

    public InRideView(Context context) {
        super(context);
    }

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
