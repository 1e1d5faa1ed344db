package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.components.ProposalView;

/**
 * A dialog over the map showing a message from the backend.
 */
public class MessageDialog extends ProposalView {

    public MessageDialog(@NonNull Activity activity) {
        super(activity);
    }
}
