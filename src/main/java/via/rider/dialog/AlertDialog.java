package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A message over the map that the rider has to confirm.
 */
public class AlertDialog extends ProposalView {

    public AlertDialog(@NonNull Activity activity) {
        super(activity);
    }
}
