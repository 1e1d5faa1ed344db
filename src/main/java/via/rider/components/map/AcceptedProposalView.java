package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map screen's the panel of a booked ride (its driver, car and times) under the map; its controller fills it.
 */
public class AcceptedProposalView extends FrameLayout {

    public AcceptedProposalView(Context context) {
        super(context);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
