/*
 * Centers a 48 dp frame-animation image inside a frame that is at least twice that tall. The
 * animation restarts from its first frame when the view is made and on each reset call.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tcl.lyon.R;

/**
 * The loader the proposal drawer shows while proposals are on their way.
 */
public class ProposalSpinnerView extends FrameLayout {

    private final ImageView loader;

    public ProposalSpinnerView(Context context) {
        this(context, null);
    }

    public ProposalSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        loader = new ImageView(context);
        loader.setBackgroundResource(R.drawable.marker_loader);
        addView(loader, new LayoutParams(size, size, Gravity.CENTER));
        // The minimum height of twice the loader's size leaves room around it, e.g. 96 dp for the
        // 48 dp image.
        setMinimumHeight(size * 2);
        reset();
    }

    /**
     * Starts the loader again from its first frame.
     */
    public void reset() {
        // The background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) loader.getBackground();
        // Stopping and selecting frame 0 before start makes it play from the beginning; start
        // alone does nothing on an animation that is already running.
        animation.stop();
        animation.selectDrawable(0);
        animation.start();
    }
}
