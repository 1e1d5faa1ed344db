package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * A view that inflates its layout (getLayoutResourceId) into itself when it is made, then looks
 * up its children in initViews. screenWidth and screenHeight are for subclasses that measure their
 * content against the screen.
 */
public abstract class BaseLayoutView extends FrameLayout {

    protected int screenWidth;
    protected int screenHeight;

    public BaseLayoutView(Context context) {
        super(context);
        init();
    }

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), this, true);
        initViews();
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Finds the children of the inflated layout; subclasses call super first.
     */
    protected void initViews() {
    }
}
