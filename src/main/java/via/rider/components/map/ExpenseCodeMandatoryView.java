package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map screen's the panel that asks for an expense code before a business ride can be booked; its controller fills it.
 */
public class ExpenseCodeMandatoryView extends FrameLayout {

    public ExpenseCodeMandatoryView(Context context) {
        super(context);
    }

    public ExpenseCodeMandatoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpenseCodeMandatoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
