package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel of information shown over the map.
 */
public class MapInfoView extends FrameLayout {

    public MapInfoView(Context context) {
        super(context);
    }

    public MapInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
