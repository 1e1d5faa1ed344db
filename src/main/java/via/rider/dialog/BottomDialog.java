/*
 * Builds the whole rating view in code in the constructor and keeps the send button's enabled
 * state in step with the rating and the loader. The rating bar's listener and showProgress both
 * enable sending only when at least one star is set and no loader shows. The send tap reads the
 * current rating, the checked tip row's tag and rideId at tap time. Callers drive the rest:
 * showProgress while sending, showTipError when a tip fails, refresh to start over, and setRideId
 * when the id changes.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.components.ViaDialog;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.TipOption;

/**
 * The dialog after a ride: the rider rates it from one to five stars, may pick one of the ride's
 * tips, and sends them; a loader shows while they are being sent, and an error line when a tip
 * could not be paid.
 */
public class BottomDialog extends ViaDialog {

    /**
     * Told the rating the rider sent for the ride, and the tip picked with it (null for none).
     */
    public interface RatingListener {
        /**
         * rating is the bar's value rounded to a whole star; rideId is whatever was last set and
         * may be null.
         */
        void onRideRated(@Nullable Long rideId, int rating, @Nullable TipOption tip);
    }

    private final TextView title;
    private final RatingBar ratingBar;
    private final RadioGroup tipOptions;
    private final Button sendButton;
    private final ProgressBar progress;
    private final TextView tipError;
    @Nullable
    private final PostRideDataResponse response;
    @Nullable
    private Long rideId;
    /**
     * True only while close() runs: it is set before super.close() and cleared after it returns,
     * so code reached from that call can see through isClosing that the dialog is going away.
     */
    private boolean closing;

    public BottomDialog(@NonNull Activity activity, @Nullable PostRideDataResponse response, @NonNull RatingListener listener) {
        super(activity);
        this.response = response;
        // Starts from the response's id; setRideId can replace it later, and the send tap reads
        // the field when tapped.
        this.rideId = response != null ? response.getRideId() : null;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        title = new TextView(activity);
        title.setTextColor(ContextCompat.getColor(activity, R.color.dark_text));
        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // Whole-star steps keep the rounding in the send tap exact, e.g. 3.0 becomes 3.
        ratingBar.setStepSize(1f);
        tipOptions = new RadioGroup(activity);
        if (response != null && response.getTippingOptions() != null) {
            for (TipOption option : response.getTippingOptions()) {
                RadioButton button = new RadioButton(activity);
                button.setText(option.getText());
                // The option itself is stored as the row's tag; the send tap casts it back, so
                // only a TipOption may be put there.
                button.setTag(option);
                tipOptions.addView(button);
            }
        }
        sendButton = new Button(activity);
        sendButton.setText(R.string.rate_ride_send);
        sendButton.setEnabled(false);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> updateSendButton(rating));
        // NO_ID means no tip row is checked, so the tip is null; otherwise the tip is the checked
        // row's tag.
        sendButton.setOnClickListener(v -> listener.onRideRated(rideId, Math.round(ratingBar.getRating()),
                tipOptions.getCheckedRadioButtonId() == View.NO_ID ? null
                        : (TipOption) tipOptions.findViewById(tipOptions.getCheckedRadioButtonId()).getTag()));
        progress = new ProgressBar(activity);
        progress.setVisibility(View.GONE);
        tipError = new TextView(activity);
        tipError.setText(R.string.payment_error);
        tipError.setTextColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder));
        tipError.setVisibility(View.GONE);
        content.addView(title);
        content.addView(ratingBar);
        content.addView(tipOptions);
        content.addView(tipError);
        content.addView(progress);
        content.addView(sendButton);
        setContentView(content);
        refresh();
    }

    public void setRideId(@Nullable Long rideId) {
        this.rideId = rideId;
    }

    private void updateSendButton(float rating) {
        // Both conditions are needed. For example, a rating of 4 with the loader visible stays
        // disabled, so a second send cannot start while one is in progress.
        sendButton.setEnabled(rating >= 1f && progress.getVisibility() != View.VISIBLE);
    }

    /**
     * Shows the ride's title again and clears the rating.
     */
    public void refresh() {
        // Falls back to the default title when the response or its title is null.
        title.setText(response != null && response.getTitle() != null ? response.getTitle() : getContext().getString(R.string.rate_ride_title));
        ratingBar.setRating(0f);
        tipError.setVisibility(View.GONE);
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Same rule as updateSendButton, with the rating read from the bar instead of passed in.
        sendButton.setEnabled(!show && ratingBar.getRating() >= 1f);
    }

    public void showTipError() {
        // Hides the loader first, which re-enables sending if a star is set, so the rider can try
        // again.
        showProgress(false);
        tipError.setVisibility(View.VISIBLE);
    }

    /**
     * @return whether the dialog is being closed
     */
    public boolean isClosing() {
        return closing;
    }

    @Override
    public void close() {
        closing = true;
        super.close();
        closing = false;
    }
}
