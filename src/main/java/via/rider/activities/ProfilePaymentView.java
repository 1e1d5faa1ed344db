package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tcl.lyon.R;

/**
 * The ride profile and payment method row of a payment screen: the profile (personal or business)
 * the rider can switch, and the payment method of that profile with its card icon, or an "add"
 * prompt when it has none; a progress shows while either changes.
 */
public class ProfilePaymentView extends LinearLayout {

    private final TextView profileView;
    private final LinearLayout paymentMethodView;
    private final ImageView creditCardIcon;
    private final TextView creditCardName;
    private final ProgressBar progress;

    public ProfilePaymentView(Context context) {
        this(context, null);
    }

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        profileView = new TextView(context);
        addView(profileView);
        paymentMethodView = new LinearLayout(context);
        paymentMethodView.setGravity(Gravity.CENTER_VERTICAL);
        creditCardIcon = new ImageView(context);
        creditCardIcon.setImageResource(R.drawable.ic_pu_edit);
        paymentMethodView.addView(creditCardIcon);
        creditCardName = new TextView(context);
        paymentMethodView.addView(creditCardName);
        addView(paymentMethodView);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress);
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener) {
        profileView.setOnClickListener(listener);
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        paymentMethodView.setOnClickListener(listener);
    }

    public void setCreditCardName(String name) {
        creditCardName.setText(name);
    }

    public void setCreditCardIconVisibility(int visibility) {
        creditCardIcon.setVisibility(visibility);
    }

    /**
     * Shows the payment method row as holding a method or as the prompt to add one, and whether
     * the rider can tap it.
     */
    public void updatePaymentMethodLayout(boolean hasPaymentMethod, boolean clickable) {
        creditCardName.setActivated(hasPaymentMethod);
        paymentMethodView.setClickable(clickable);
        paymentMethodView.setEnabled(clickable);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
        paymentMethodView.setVisibility(GONE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
        paymentMethodView.setVisibility(VISIBLE);
    }
}
