package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import tcl.lyon.R;
import via.rider.components.ProposalView;

/**
 * The welcome message shown once after signing up; the action runs when the rider closes it.
 */
public class WelcomeMessageDialog extends ProposalView {

    public WelcomeMessageDialog(@NonNull Activity activity, String message, @NonNull Runnable onClosed) {
        super(activity);
        setMessageText(message);
        setOnCancelListener(d -> onClosed.run());
        setPositiveButton(activity.getString(R.string.ok), (d, which) -> onClosed.run());
    }
}
