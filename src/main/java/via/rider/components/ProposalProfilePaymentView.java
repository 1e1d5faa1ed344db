/*
 * Builds the profile and payment row in code and lets callers swap each text for a loader while
 * its value changes. Children are added in a fixed order: profile text, its loader, payment text,
 * its loader, clock button.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tcl.lyon.R;

/**
 * The row under the proposals: the rider's profile, the payment method and the scheduler button.
 * The profile and the payment method each show a loader while they change.
 */
public class ProposalProfilePaymentView extends LinearLayout {

    private final TextView profile;
    private final ProgressBar profileProgress;
    private final TextView paymentMethod;
    private final ProgressBar paymentMethodProgress;
    private final ImageView schedulerButton;

    public ProposalProfilePaymentView(Context context) {
        this(context, null);
    }

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        profile = newText(context);
        profileProgress = newProgress(context);
        paymentMethod = newText(context);
        // Until setPaymentMethodName is called, the payment text shows the add-payment prompt.
        paymentMethod.setText(R.string.add_payment_method);
        paymentMethodProgress = newProgress(context);
        schedulerButton = new ImageView(context);
        schedulerButton.setImageResource(R.drawable.ic_pu_clock);
        // The clock image has no text, so the scheduler header string serves as its description
        // for screen readers.
        schedulerButton.setContentDescription(context.getString(R.string.scheduler_header));
        // Zero width with weight 1 makes the two texts split, half each, the width left after the
        // wrap-content loaders and button.
        addView(profile, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(profileProgress);
        addView(paymentMethod, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(paymentMethodProgress);
        addView(schedulerButton);
    }

    private static TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(ContextCompat.getColor(context, R.color.dark_text));
        return text;
    }

    private static ProgressBar newProgress(Context context) {
        ProgressBar progress = new ProgressBar(context);
        // Loaders start gone and take no width until a show call makes them visible.
        progress.setVisibility(GONE);
        return progress;
    }

    /**
     * The payment method's name, or the prompt to add one.
     */
    public void setPaymentMethodName(String name) {
        paymentMethod.setText(name);
    }

    public void setSchedulerButtonVisible(boolean visible) {
        // GONE drops the button from the row, so the two weighted texts widen to fill its space.
        schedulerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showProfileProgress(boolean show) {
        profileProgress.setVisibility(show ? VISIBLE : GONE);
        // The text turns INVISIBLE, not GONE, so its weighted slot stays and the row keeps its
        // layout while the loader shows.
        profile.setVisibility(show ? View.INVISIBLE : VISIBLE);
    }

    public void showPaymentMethodProgress(boolean show) {
        paymentMethodProgress.setVisibility(show ? VISIBLE : GONE);
        paymentMethod.setVisibility(show ? View.INVISIBLE : VISIBLE);
    }
}
