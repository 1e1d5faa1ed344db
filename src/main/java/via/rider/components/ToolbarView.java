/*
 * A Toolbar with the three standard view constructors, each passing straight to the superclass, so
 * it can be built in code or inflated from layout XML.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The map screen's toolbar.
 */
public class ToolbarView extends Toolbar {

    public ToolbarView(Context context) {
        super(context);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
