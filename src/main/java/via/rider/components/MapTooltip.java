package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A hint shown in a bubble next to a part of the map screen.
 */
public class MapTooltip extends AppCompatTextView {

    public MapTooltip(Context context) {
        super(context);
    }

    public MapTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
