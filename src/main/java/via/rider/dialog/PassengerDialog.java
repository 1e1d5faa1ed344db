package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import tcl.lyon.R;
import via.rider.components.ProposalView;

/**
 * A message about the ride's passengers with a title; the action runs when the rider presses OK
 * or closes it.
 */
public class PassengerDialog extends ProposalView {

    public PassengerDialog(@NonNull Activity activity, @NonNull Runnable action, String title, String description) {
        super(activity);
        setTitleText(title);
        setMessageText(description);
        setPositiveButton(activity.getString(R.string.ok), (d, which) -> action.run());
        setOnCancelListener(d -> action.run());
    }
}
